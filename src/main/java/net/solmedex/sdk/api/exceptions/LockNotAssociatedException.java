package net.solmedex.sdk.api.exceptions;

/**
 * An access lock has no secured object on this device.
 */
public class LockNotAssociatedException extends Exception {
    public LockNotAssociatedException(String message) {
        super(message);
    }
}
