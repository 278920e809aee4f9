/*
 * Holds two shared Gson RuntimeTypeAdapterFactory instances that let polymorphic frame classes go
 * to and from JSON through a "$type" field. When one is registered with a GsonBuilder, serializing
 * a registered subtype writes its label into "$type", and deserializing reads that label to pick
 * the concrete class. One factory covers the GapFrame hierarchy and the other covers the GattFrame
 * hierarchy.
 */
package net.dalsalix.mc.ble.remote.model.gson;

import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;

import net.dalsalix.mc.ble.remote.model.GapCConnectRequest;
import net.dalsalix.mc.ble.remote.model.GapCDisconnectRequest;
import net.dalsalix.mc.ble.remote.model.GapCGattFrame;
import net.dalsalix.mc.ble.remote.model.GapFrame;
import net.dalsalix.mc.ble.remote.model.GapPAdvertisingFrame;
import net.dalsalix.mc.ble.remote.model.GapPConnectResponse;
import net.dalsalix.mc.ble.remote.model.GapPDisconnectResponse;
import net.dalsalix.mc.ble.remote.model.GapPGattFrame;
import net.dalsalix.mc.ble.remote.model.GattCmdDiscoverServices;
import net.dalsalix.mc.ble.remote.model.GattCmdRequestMtuChange;
import net.dalsalix.mc.ble.remote.model.GattCmdWriteCharacteristic;
import net.dalsalix.mc.ble.remote.model.GattEvtCharacteristicValueChanged;
import net.dalsalix.mc.ble.remote.model.GattEvtDiscoveredServices;
import net.dalsalix.mc.ble.remote.model.GattEvtMtuChanged;
import net.dalsalix.mc.ble.remote.model.GattFrame;

public class TypeAdapters {

    /**
     * Each label is the simple class name written as a string, so renaming a class leaves the wire
     * label unchanged, while editing a label here stops JSON that carries the old label from
     * deserializing. RuntimeTypeAdapterFactory rejects a label or class registered twice.
     */
    public static RuntimeTypeAdapterFactory<GapFrame> GapFrameTypeAdapterFactory
            = RuntimeTypeAdapterFactory
                .of(GapFrame.class, "$type")

                .registerSubtype(GapPAdvertisingFrame.class, "GapPAdvertisingFrame")
                .registerSubtype(GapPConnectResponse.class, "GapPConnectResponse")
                .registerSubtype(GapPDisconnectResponse.class, "GapPDisconnectResponse")
                .registerSubtype(GapPGattFrame.class, "GapPGattFrame")

                .registerSubtype(GapCConnectRequest.class, "GapCConnectRequest")
                .registerSubtype(GapCDisconnectRequest.class, "GapCDisconnectRequest")
                .registerSubtype(GapCGattFrame.class, "GapCGattFrame");

    /**
     * Uses the same "$type" field name as the GAP factory. Event and command subtypes share one
     * label namespace under GattFrame, so each label here must be distinct.
     */
    public static RuntimeTypeAdapterFactory<GattFrame> GattFrameTypeAdapterFactory
            = RuntimeTypeAdapterFactory
                .of(GattFrame.class, "$type")

                // Event types
                .registerSubtype(GattEvtCharacteristicValueChanged.class, "GattEvtCharacteristicValueChanged")
                .registerSubtype(GattEvtDiscoveredServices.class, "GattEvtDiscoveredServices")
                .registerSubtype(GattEvtMtuChanged.class, "GattEvtMtuChanged")

                // Command types
                .registerSubtype(GattCmdDiscoverServices.class, "GattCmdDiscoverServices")
                .registerSubtype(GattCmdRequestMtuChange.class, "GattCmdRequestMtuChange")
                .registerSubtype(GattCmdWriteCharacteristic.class, "GattCmdWriteCharacteristic");
}
