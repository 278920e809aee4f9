package ble;

/**
 * Simplified version of a BluetoothGattCharacteristic.
 */
public interface Characteristic {
    int getProperties();
    String getUuid();
    byte[] getValue();
    void setValue(byte[] value);

    /**
     * true selects the default write type. false selects the other type set by
     * CharacteristicWrapper.
     */
    void setWriteWithResponse(boolean write);
}
