package ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

import tasks.Task2;

import functional.Observable;

/**
 * Wraps Android's BluetoothGatt object while providing a few essential operations as methods
 * returning {@link Task2} objects.
 */
public interface GattClient {

    /**
     * Attempts to connect to the configured BLE device.
     */
    Task2<Void> connect(Context ctx);

    /**
     * Attempts to disconnect from the currently connected BLE device.
     */
    Task2<Void> disconnect();

    /**
     * GattConnection stores the Integer this yields as the negotiated MTU.
     */
    Task2<Integer> requestMtu(int mtu);

    Task2<Void> discoverServices();

    /**
     * The caller sets the descriptor's value before passing it in. GattBleDevice sets
     * ENABLE_NOTIFICATION_VALUE.
     */
    Task2<Void> enableNotifications(BluetoothGattDescriptor desc);

    Task2<Void> writeCharacteristic(BluetoothGattCharacteristic c);

    /**
     * Signals changes in the connection state.
     * <p>
     * The values passed to the observer are the new state, according to the
     * {@link BluetoothGatt#STATE_DISCONNECTED} and {@link BluetoothGatt#STATE_CONNECTED}
     * constants.
     */
    Observable<Integer> getConnectionStateChanges();

    /**
     * Emits MTU sizes. GattConnection only logs increases and otherwise ignores them.
     */
    Observable<Integer> getMtuChanges();

    Observable<BluetoothGattCharacteristic> getCharacteristicChanges();

    /**
     * Returns the currently used instance of the {@link BluetoothGatt} class.
     */
    BluetoothGatt getGatt();
}
