package app.accounts;

public interface DeviceInfo {
    String getAndroidId();
    /**
     * Reported with each lock-interaction analytics event as "in_lock_screen".
     */
    boolean isKeyguardLocked();
    String getDeviceId();
    String getDeviceName();
}
