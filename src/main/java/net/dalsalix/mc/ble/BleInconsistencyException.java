/*
 * BleException subtype with no-argument and message-plus-cause constructors; it adds no state.
 */
package net.dalsalix.mc.ble;

public class BleInconsistencyException extends BleException {
    public BleInconsistencyException() {
        super();
    }
    public BleInconsistencyException(String message, Throwable cause) {
        super(message, cause);
    }
}
