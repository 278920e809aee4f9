/*
 * BleException that also carries a numeric GATT status code, set once at construction.
 */
package net.dalsalix.mc.ble;

public class BleGattException extends BleException {

    private final int gattStatus;

    public BleGattException(String message, int gattStatus) {
        super(message);
        this.gattStatus = gattStatus;
    }

    public int getGattStatus() {
        return this.gattStatus;
    }
}
