/*
 * Looks up a BleGatt by address and names three Bluetooth availability states.
 */
package ble;

public interface BleDeviceManager {
    BleGatt getDevice(String deviceAddress);

    enum Availability {
        Absent,
        Disabled,
        Enabled
    }
}
