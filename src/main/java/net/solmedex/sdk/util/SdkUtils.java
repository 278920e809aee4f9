/*
 * Static helpers that link the SDK's mobile device and secured objects to Bluetooth: collecting
 * service UUIDs, looking up local names, testing advertised UUIDs for onTouch, and passing
 * scanning, device-cache and NFC handler settings on to shared SDK state.
 */
package net.solmedex.sdk.util;

import android.bluetooth.BluetoothDevice;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.solmedex.DeviceCache;
import net.solmedex.SdkProperty;
import net.solmedex.UuidMaskUtils;
import net.solmedex.sdk.api.BlueIDMobileDevice;
import net.solmedex.sdk.api.BlueIDMobileDeviceImpl;
import net.solmedex.sdk.api.SecuredObject;
import net.solmedex.sdk.api.ontouch.NFCHandler;

public final class SdkUtils {
    private SdkUtils() {
    }

    /**
     * An onTouch-capable object advertises its service UUID with bit 0x10 set in byte 5.
     */
    public static boolean supportsOnTouch(UUID serviceUuid, List<UUID> advertisedUuids) {
        if (serviceUuid == null || advertisedUuids == null) {
            return false;
        }
        // Zeroes bytes 4 and 5 of the service UUID to form the mask handed to matchesMask; the
        // onTouch flag itself is then read from byte 5 of the advertised UUID.
        byte[] reference = UuidMaskUtils.toBytes(serviceUuid);
        reference[4] = 0;
        reference[5] = 0;
        java.nio.ByteBuffer buf = java.nio.ByteBuffer.wrap(reference);
        UUID maskedService = new UUID(buf.getLong(), buf.getLong());
        for (UUID advertised : advertisedUuids) {
            if (UuidMaskUtils.matchesMask(maskedService, advertised)
                    && (UuidMaskUtils.toBytes(advertised)[5] & 0x10) != 0) {
                return true;
            }
        }
        return false;
    }

    public static Set<UUID> getBluetoothServiceUUIDs(BlueIDMobileDevice device) {
        Set<UUID> uuids = new HashSet<>();
        // Secured objects without a service UUID are skipped, and objects that share one UUID add
        // it only once because the result is a set.
        for (SecuredObject securedObject : device.getSecuredObjects()) {
            UUID uuid = getBluetoothServiceUUID(securedObject);
            if (uuid != null) {
                uuids.add(uuid);
            }
        }
        return uuids;
    }

    public static UUID getBluetoothServiceUUID(SecuredObject securedObject) {
        return securedObject.getServiceUuid();
    }

    public static String getLocalNameForSecuredObject(BlueIDMobileDevice device, String securedObjectId) {
        SecuredObject securedObject = device.getSecuredObjectById(securedObjectId);
        // Null for an id the device does not know.
        return securedObject != null ? securedObject.getLocalName() : null;
    }

    public static void disableScanningBySDK(boolean disabled) {
        // The flag is stored as the text "true" or "false".
        SdkProperty.DISABLE_BLE_SCANNING.set(Boolean.toString(disabled));
    }

    public static void addFoundBluetoothDevice(String name, BluetoothDevice device) {
        DeviceCache.getInstance().put(name, device);
    }

    public static void clearBluetoothCache() {
        DeviceCache.getInstance().clear();
    }

    public static void setNFCHandler(BlueIDMobileDevice device, NFCHandler handler) {
        ((BlueIDMobileDeviceImpl) device).setNfcHandler(handler);
    }
}
