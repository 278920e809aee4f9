/*
 * Adapts an Android BluetoothGattCharacteristic to the Characteristic interface by forwarding each
 * call, and keeps the wrapped object reachable so GattBleDevice can cast back to it for writes and
 * notification setup.
 */
package ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Simple wrapper around API18 BluetoothGattCharacteristic instances that exposes the wrapped
 * instance via the {@link #getCharacteristic()} method.
 */
@TargetApi(18)
class CharacteristicWrapper implements Characteristic {

    private final BluetoothGattCharacteristic characteristic;

    public CharacteristicWrapper(BluetoothGattCharacteristic c) {
        this.characteristic = c;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return this.characteristic;
    }

    @Override
    public void setWriteWithResponse(boolean write) {
        // True selects WRITE_TYPE_DEFAULT; false passes the literal 1 to setWriteType.
        characteristic.setWriteType(write ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : 1);
    }

    @Override
    public int getProperties() {
        return characteristic.getProperties();
    }

    @Override
    public String getUuid() {
        // UUID.toString yields lowercase hex, so string comparisons against this value are
        // case-sensitive.
        return characteristic.getUuid().toString();
    }

    @Override
    public byte[] getValue() {
        return characteristic.getValue();
    }

    @Override
    public void setValue(byte[] value) {
        characteristic.setValue(value);
    }
}
