package net.solmedex.sdk.api.ontouch;

/**
 * Configuration of the onTouch function.
 */
public class OnTouchConfiguration {

    public static final OnTouchChannel DEFAULT_CHANNEL = OnTouchChannel.UNDECIDED;
    /**
     * Compared with a strict greater-than. At -60, a reading of -59 counts as in range and -60
     * does not.
     */
    public static final int DEFAULT_RSSI_THRESHOLD = -60;
    public static final long DEFAULT_DELAY_SUCCESS = 2000L;
    public static final long DEFAULT_DELAY_FAILURE = 500L;
    public static final long DEFAULT_REPORT_DELAY = 500L;
    public static final long DEFAULT_DELAY_SUCCESS_BACKGROUND = 20000L;

    private OnTouchChannel channel = DEFAULT_CHANNEL;

    /**
     * Both thresholds start equal. setRSSIThreshold keeps them equal, and the per-mode setters let
     * them diverge.
     */
    private int rssiThresholdInForeground = DEFAULT_RSSI_THRESHOLD;
    private int rssiThresholdInBackground = DEFAULT_RSSI_THRESHOLD;

    private boolean onTouchExecutionEnabled = true;
    private boolean scanForBlueIDonTouchDevicesEnabled = true;
    private boolean scanForBlueIDDevicesEnabled = true;

    /**
     * A new configuration ignores a missing background permission by default.
     * OnTouchConfigurationImpl.load falls back to false when the key is absent.
     */
    private boolean missingBackgroundPermissionIgnored = true;

    private long deviceReportDelay = DEFAULT_REPORT_DELAY;
    private long delayAfterSuccess = DEFAULT_DELAY_SUCCESS;
    private long delayAfterFailure = DEFAULT_DELAY_FAILURE;
    private long delayAfterSuccessBackground = DEFAULT_DELAY_SUCCESS_BACKGROUND;


    public OnTouchConfiguration() {

    }

    public OnTouchChannel getChannel() {
        return channel;
    }

    public long getDelayAfterFailure() {
        return delayAfterFailure;
    }

    public long getDelayAfterSuccess() {
        return delayAfterSuccess;
    }

    public long getDelayAfterSuccessBackground() {
        return delayAfterSuccessBackground;
    }

    public long getDeviceReportDelay() {
        return deviceReportDelay;
    }

    /**
     * Defines the threshold value for the background mode
     *
     * The threshold value is used to determine which other devices are in range.
     * There is a default threshold, foreground and background threshold
     *
     * @return Current threshold
     */
    public int getRSSIThresholdInBackground() {
        return rssiThresholdInBackground;
    }


    /**
     * Defines the threshold value for the foreground mode
     *
     * The threshold value is used to determine which other devices are in range.
     * There is a default threshold, foreground and background threshold
     *
     * @return Current threshold
     */
    public int getRSSIThresholdInForeground() {
        return rssiThresholdInForeground;
    }

    /**
     * @return True if a missing background permission is ignored.
     */
    public boolean isMissingBackgroundPermissionIgnored() {
        return missingBackgroundPermissionIgnored;
    }

    /**
     * Specifies if the SDK executes commands upon onTouch.
     *
     * If disabled then no onTouch executions happens for Secured Objects.
     *
     * @return true if onTouch command executions enabled.
     */
    public boolean isOnTouchExecutionEnabled() {
        return onTouchExecutionEnabled;
    }

    /**
     * Checks whether the given RSSI value is above the current threshold. The values 0 and 127
     * never reach it.
     *
     * @param rssi Signal strength as RSSI value between -128 dBm and 127 dBm
     * @param inForeground Should the threshold used for foreground mode or background mode
     * @return True if the current threshold is reached
     */
    public boolean isRSSIThresholdReached(final int rssi, boolean inForeground) {
        // Picks the threshold for the current mode. The background value applies whenever
        // inForeground is false.
        int checkingThreshold = inForeground ?
                getRSSIThresholdInForeground() :
                getRSSIThresholdInBackground();
        // 0 and 127 are rejected before the comparison, so they never count as in range, even with
        // a threshold below 0. Example: with a threshold of -70, -65 passes, while -70 and 0 fail.
        return rssi != 0 && rssi != 127 && rssi > checkingThreshold;
    }

    /**
     * Specifies if the SDK scans for regular devices.
     *
     * @return true if scanning for regular devices enabled.
     */
    public boolean isScanForBlueIDDevicesEnabled() {
        return scanForBlueIDDevicesEnabled;
    }

    /**
     * Specifies if the SDK scans for onTouch devices.
     *
     * @return true if scanning for onTouch devices enabled.
     */
    public boolean isScanForBlueIDonTouchDevicesEnabled() {
        return scanForBlueIDonTouchDevicesEnabled;
    }

    public void setChannel(OnTouchChannel channel) {
        this.channel = channel;
    }

    public void setDelayAfterFailure(long delayAfterFailure) {
        this.delayAfterFailure = delayAfterFailure;
    }

    public void setDelayAfterSuccess(long delayAfterSuccess) {
        this.delayAfterSuccess = delayAfterSuccess;
    }

    public void setDelayAfterSuccessBackground(long delayAfterSuccessBackground) {
        this.delayAfterSuccessBackground = delayAfterSuccessBackground;
    }

    public void setDeviceReportDelay(long deviceReportDelay) {
        this.deviceReportDelay = deviceReportDelay;
    }

    public void setMissingBackgroundPermissionIgnored(boolean missingBackgroundPermissionIgnored) {
        this.missingBackgroundPermissionIgnored = missingBackgroundPermissionIgnored;
    }

    public void setOnTouchExecutionEnabled(boolean onTouchExecutionEnabled) {
        this.onTouchExecutionEnabled = onTouchExecutionEnabled;
    }

    /**
     * Sets foreground and background together. A later per-mode setter overrides only its own
     * side.
     */
    public void setRSSIThreshold(int threshold) {
        this.rssiThresholdInForeground = threshold;
        this.rssiThresholdInBackground = threshold;
    }

    public void setRSSIThresholdInBackground(int rssiThresholdInBackground) {
        this.rssiThresholdInBackground = rssiThresholdInBackground;
    }

    public void setRSSIThresholdInForeground(int rssiThresholdInForeground) {
        this.rssiThresholdInForeground = rssiThresholdInForeground;
    }

    public void setScanForBlueIDDevicesEnabled(boolean scanForBlueIDDevicesEnabled) {
        this.scanForBlueIDDevicesEnabled = scanForBlueIDDevicesEnabled;
    }

    public void setScanForBlueIDonTouchDevicesEnabled(boolean scanForBlueIDonTouchDevicesEnabled) {
        this.scanForBlueIDonTouchDevicesEnabled = scanForBlueIDonTouchDevicesEnabled;
    }

    @Override
    public String toString() {
        return "OnTouchConfiguration{" +
                "rssiThresholdInForeground=" + rssiThresholdInForeground +
                ", rssiThresholdInBackground=" + rssiThresholdInBackground +
                ", onTouchExecutionEnabled=" + onTouchExecutionEnabled +
                ", scanForBlueIDonTouchDevicesEnabled=" + scanForBlueIDonTouchDevicesEnabled +
                ", scanForBlueIDDevicesEnabled=" + scanForBlueIDDevicesEnabled +
                ", deviceReportDelay=" + deviceReportDelay +
                ", delayAfterSuccess=" + delayAfterSuccess +
                ", delayAfterFailure=" + delayAfterFailure +
                ", delayAfterSuccessBackground=" + delayAfterSuccessBackground +
                ", channel=" + channel +
                ", missingBackgroundPermissionIgnored=" + missingBackgroundPermissionIgnored +
                '}';
    }

    /**
     * Writes straight into the fields of one OnTouchConfiguration, bypassing the public setters.
     */
    public static class Builder {
        protected OnTouchConfiguration config;

        public Builder() {
            this.config = new OnTouchConfiguration();
        }

        /**
         * Returns the same instance on every call, not a copy. Builder calls made after build
         * still change a configuration that was already handed out.
         */
        public OnTouchConfiguration build() {
            return this.config;
        }

        public Builder setChannel(OnTouchChannel channel) {
            config.channel = channel;
            return this;
        }

        public Builder setDelayAfterFailure(long delay) {
            config.delayAfterFailure = delay;
            return this;
        }

        public Builder setDelayAfterSuccess(long delay) {
            config.delayAfterSuccess = delay;
            return this;
        }

        public Builder setDelayAfterSuccessBackground(long delay) {
            config.delayAfterSuccessBackground = delay;
            return this;
        }

        public Builder setDeviceReportDelay(long delay) {
            config.deviceReportDelay = delay;
            return this;
        }

        public Builder setMissingBackgroundPermissionIgnored(boolean ignored) {
            config.missingBackgroundPermissionIgnored = ignored;
            return this;
        }

        public Builder setOnTouchExecution(boolean enabled) {
            config.onTouchExecutionEnabled = enabled;
            return this;
        }

        /**
         * Sets both thresholds. Call the per-mode setters afterwards to make them differ.
         */
        public Builder setRSSIThreshold(int threshold) {
            config.rssiThresholdInForeground = threshold;
            config.rssiThresholdInBackground = threshold;
            return this;
        }

        public Builder setRSSIThresholdInBackground(int threshold) {
            config.rssiThresholdInBackground = threshold;
            return this;
        }

        public Builder setRSSIThresholdInForeground(int threshold) {
            config.rssiThresholdInForeground = threshold;
            return this;
        }

        public Builder setScanForBlueIDDevicesEnabled(boolean enabled) {
            config.scanForBlueIDDevicesEnabled = enabled;
            return this;
        }

        public Builder setScanForBlueIDonTouchDevicesEnabled(boolean enabled) {
            config.scanForBlueIDonTouchDevicesEnabled = enabled;
            return this;
        }
    }

    /**
     * Enumeration which determines which channel could be used for the onTouch function
     */
    public enum OnTouchChannel {
        /**
         * No fixed channel is set.
         */
        UNDECIDED,
        /**
         * Bluetooth low energy should be used
         */
        BLUETOOTH,
        /**
         * Near Field Communication should be used
         */
        NFC
    }
}
