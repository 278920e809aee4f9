/*
 * Implements BleGatt on top of a GattClient. Connection, disconnection, MTU, service discovery and
 * writes are forwarded as tasks, while the raw connection-state and characteristic-change streams
 * are converted through MappedObservable into the device's own observables. getService looks a
 * service up in the client's BluetoothGatt and returns a ServiceCharacteristics that resolves the
 * requested UUIDs one after another into a shared map. Characteristics handed out are
 * CharacteristicWrapper instances, and writeCharacteristic and readCharacteristic cast back to
 * that type to reach the Android object.
 */
package ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import app.log.Box;
import app.log.MappedObservable;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import tasks.Async;
import tasks.Task2;

import functional.Observable;

/**
 * Android version >=4.3 compatible {@link BleGatt} implementation.
 */
@TargetApi(18)
public class GattBleDevice implements BleGatt {

    private final Context context;
    private final GattClient gatt;
    private final Observable<Void> connectionStates;
    private final Observable<Characteristic> characteristics;

    public GattBleDevice(Context context, GattClient gatt) {
        this.context = context;
        this.gatt = gatt;
        // Both streams are built once here and reused, so every caller of connectionEvents or
        // characteristicChanges gets the same mapped observable.
        this.connectionStates = new MappedObservable<>(gatt.getConnectionStateChanges(), GattBleDevice::toConnectionState);
        this.characteristics = new MappedObservable<>(gatt.getCharacteristicChanges(), GattBleDevice::toCharacteristic);
    }

    private static Box<Characteristic> toCharacteristic(BluetoothGattCharacteristic c) {
        return new Box<>(new CharacteristicWrapper(c));
    }

    private static Box<Void> toConnectionState(Integer state) {
        // Returns null for STATE_CONNECTED and an empty Box for every other state value.
        return state == BluetoothProfile.STATE_CONNECTED ? null : new Box<>();
    }

    @Override
    public Task2<Void> connect() {
        return this.gatt.connect(this.context);
    }

    @Override
    public Task2<Void> disconnect() {
        return this.gatt.disconnect();
    }

    @Override
    public Observable<Characteristic> characteristicChanges() {
        return this.characteristics;
    }

    @Override
    public Observable<Void> connectionEvents() {
        return this.connectionStates;
    }

    @Override
    public Task2<Integer> requestMtu(int mtu) {
        return gatt.requestMtu(mtu);
    }

    @Override
    public Task2<Void> discoverServices() {
        return gatt.discoverServices();
    }

    @Override
    public Observable<Integer> mtuChanges() {
        return gatt.getMtuChanges();
    }

    @Override
    public ServiceCharacteristics getService(String uuid) {
        // UUID.fromString throws IllegalArgumentException for a malformed string; a well-formed
        // UUID the device does not offer yields null.
        BluetoothGattService serviceInstance = gatt.getGatt().getService(UUID.fromString(uuid));
        if (serviceInstance == null) {
            return null;
        }

        return new ServiceCharacteristics() {
            @Override
            public Task2<Map<String, Characteristic>> discoverCharacteristics(String[] uuids) {
                // Already-completed seed task. Each loop pass appends a flatMap, so lookups run
                // strictly in array order: for {tx, rx} the chain runs the seed, then tx, then rx,
                // then the final map.
                Task2<Void> task = Async.fromValue(null);
                // Filled by every step and returned as the result. UUIDs that are not found are
                // absent keys, and a repeated UUID just overwrites the same entry.
                Map<String, Characteristic> ret = new HashMap<>();
                for (String u: uuids) {
                    task = task.flatMap((ignored) -> loadCharacteristic(u, ret, ignored));
                }

                return task.map(ignored -> resultMap(ret, ignored));
            }

            private Task2<Void> loadCharacteristic(String uuid, Map<String,Characteristic> cs, Void ignored) {
                return findCharacteristic(uuid).map(c -> storeCharacteristic(cs, uuid, c));
            }

            private static Void storeCharacteristic(Map<String, Characteristic> cs, String uuid, Characteristic chara) {
                if (chara != null) {
                    cs.put(uuid, chara);
                }

                return null;
            }

            private static Map<String, Characteristic> resultMap(Map<String, Characteristic> ret, Void ignored) {
                return ret;
            }

            public Task2<Characteristic> findCharacteristic(String uuid) {
                // The lookup is synchronous, so the returned task is already complete. A missing
                // characteristic completes with null, which storeCharacteristic skips.
                BluetoothGattCharacteristic res = serviceInstance.getCharacteristic(UUID.fromString(uuid));
                if (res == null) {
                    return Async.fromValue(null);
                }

                return Async.fromValue(new CharacteristicWrapper(res));
            }
        };
    }

    @Override
    public Task2<Void> writeCharacteristic(Characteristic c) {
        // c must be a CharacteristicWrapper; any other implementation throws ClassCastException
        // here, outside a task.
        return this.gatt.writeCharacteristic(((CharacteristicWrapper) c).getCharacteristic());
    }

    /**
     * Enables notifications instead of reading. Android-side delivery is switched on, and the
     * client configuration descriptor is written with ENABLE_NOTIFICATION_VALUE. A characteristic without
     * descriptors, or any other exception, becomes a failed task.
     */
    @Override
    public Task2<Void> readCharacteristic(Characteristic c) {
        try {
            BluetoothGattCharacteristic chara = ((CharacteristicWrapper) c).getCharacteristic();
            BluetoothGattDescriptor desc = chara.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // Local delivery is switched on before enableNotifications issues the descriptor
            // write, whose task is returned.
            gatt.getGatt().setCharacteristicNotification(chara, true);
            return this.gatt.enableNotifications(desc);
        } catch (Exception e) {
            return Async.fromException(e);
        }
    }
}
