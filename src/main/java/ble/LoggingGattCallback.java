/*
 * Sits between the Bluetooth stack and another BluetoothGattCallback, writing one debug line per
 * callback under the given tag and then passing the same arguments on. Each override logs first
 * and forwards second, so the line is written before the delegate runs, even when the delegate
 * throws. Characteristics are shown as UUID plus hex value; statuses, MTU and RSSI are shown as
 * plain integers.
 */
package ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Build;

import app.keycontainer.ProtocolCodec;
import app.log.LogFacade;

// Logs each GATT callback and forwards it to the wrapped callback.
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class LoggingGattCallback extends BluetoothGattCallback {
    /**
     * Receives each overridden callback, with its arguments unchanged, after the callback has been
     * logged.
     */
    private final BluetoothGattCallback delegate;
    /**
     * This is the log tag for every line, kept separate from the tag AsyncDevice uses.
     */
    private final String tag;

    public LoggingGattCallback(String tag, BluetoothGattCallback delegate) {
        this.tag = tag;
        this.delegate = delegate;
    }

    private String describeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // A null characteristic is logged as "<null>" rather than failing; otherwise it is logged
        // as its UUID followed by its value in hex, inside brackets.
        return characteristic == null
                ? "<null>"
                : characteristic.getUuid() + ": [" + ProtocolCodec.toHex(characteristic.getValue()) + "]";
    }

    private void logCallback(String callbackName, String arguments) {
        // Lines read as name(arguments), e.g. "onMtuChanged(mtu: 185, status: 0)", at debug level.
        LogFacade.debug(tag, callbackName + "(" + arguments + ")");
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        logCallback("onCharacteristicChanged", "characteristic: " + describeCharacteristic(characteristic));
        this.delegate.onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        logCallback("onCharacteristicRead", "characteristic: " + describeCharacteristic(characteristic) + ", status: " + status);
        this.delegate.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        logCallback("onCharacteristicWrite", "characteristic: " + describeCharacteristic(characteristic) + ", status: " + status);
        this.delegate.onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        logCallback("onConnectionStateChange", "status: " + status + ", newState" + newState);
        // Only the log text is formatted; the delegate gets status and newState untouched.
        this.delegate.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Descriptor callbacks log only the status, not which descriptor was read or written.
        logCallback("onDescriptorRead", "status: " + status
        );
        this.delegate.onDescriptorRead(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        logCallback("onDescriptorWrite", "status: " + status
        );
        this.delegate.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        logCallback("onMtuChanged", "mtu: " + mtu + ", status: " + status);
        this.delegate.onMtuChanged(gatt, mtu, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        logCallback("onReadRemoteRssi", "rssi: " + rssi + ", status: " + status);
        this.delegate.onReadRemoteRssi(gatt, rssi, status);
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        logCallback("onReliableWriteCompleted", "status: " + status);
        this.delegate.onReliableWriteCompleted(gatt, status);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        logCallback("onServicesDiscovered", "status: " + status);
        this.delegate.onServicesDiscovered(gatt, status);
    }
}
