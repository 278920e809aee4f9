/*
 * Root of the BLE exceptions in this package, so callers can catch all of them as one IOException;
 * each constructor just forwards to IOException.
 */
package net.dalsalix.mc.ble;

import java.io.IOException;

/**
 *  Base class for BLE-related exceptions.
 */
public class BleException extends IOException {
    public BleException() {
        super();
    }
    public BleException(String message) {
        super(message);
    }
    public BleException(String message, Throwable cause) {
        super(message, cause);
    }
}
