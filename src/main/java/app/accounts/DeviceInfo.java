package app.accounts;

public interface DeviceInfo {
    String getHardwareId();
    /**
     * Reported with each lock-interaction analytics event.
     */
    boolean isSupported();
    String getDeviceId();
}
