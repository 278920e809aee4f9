package net.solmedex.sdk.api.exceptions;

/**
 * The secured object could neither be found in the device cache nor by a scan.
 */
public class DeviceNotFoundException extends RemoteException {
    public DeviceNotFoundException(String message) {
        super(message);
    }
}
