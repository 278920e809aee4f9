/*
 * Persists the onTouch configuration in Android SharedPreferences and restores it, wrapping a
 * plain OnTouchConfiguration that supplies the tuning values. load builds that base configuration
 * from stored keys through the Builder and wraps it. It then adds the state only this class keeps:
 * the callback class, the operation mode to return to after idle, and the activation flag. store
 * writes the same keys back, reading tuning values through the overridden getters, which delegate
 * to the wrapped base, and reading the channel from this object's own field.
 */
package net.solmedex.sdk.api.ontouch;

import android.content.SharedPreferences;

import net.solmedex.Logger;
import net.solmedex.LoggerFactory;
import net.solmedex.Marker;
import net.solmedex.TokenTouchCallback;
import net.solmedex.sdk.ontouch.OnTouchManager.OperationMode;

public class OnTouchConfigurationImpl extends OnTouchConfiguration {

    /**
     * Each key names one preferences entry; load and store must use the same key for a value to
     * survive a round trip, so renaming one loses values already stored.
     */
    private static final String KEY_CALLBACK_CLASS = "CallbackClass";
    private static final String KEY_RSSI_FOREGROUND_THRESHOLD = "RSSIForegroundThresholdValue";
    private static final String KEY_RSSI_BACKGROUND_THRESHOLD = "RSSIBackgroundThresholdValue";
    private static final String KEY_DELAY_SUCCESS = "DelaySuccessValue";
    private static final String KEY_DELAY_FAILURE = "DelayFailureValue";
    private static final String KEY_DELAY_SUCCESS_BACKGROUND = "DelaySuccessBackgroundValue";
    private static final String KEY_ON_TOUCH_EXECUTION = "OnTouchExecution";
    private static final String KEY_DEVICE_REPORT_MODE = "DeviceReportMode";
    private static final String KEY_DEVICE_REPORT_DELAY = "DeviceReportDelay";
    private static final String KEY_PRE_IDLE_MODE = "PreIdleMode";
    private static final String KEY_ACTIVATED = "Activated";
    private static final String KEY_CHANNEL = "Channel";
    private static final String KEY_SCAN_FOR_BLUEID_ONTOUCH_DEVICES = "ScanForBlueIDonTouchDevices";
    private static final String KEY_SCAN_FOR_BLUEID_DEVICES = "ScanForBlueIDDevices";
    private static final String KEY_IGNORE_MISSING_BACKGROUND_PERMISSION = "IgnoreMissingBackgroundPermission";


    /**
     * Source of every delay, threshold and flag the overridden getters return; it is fixed at
     * construction.
     */
    private final OnTouchConfiguration baseConfiguration;

    /**
     * Stays null until setCallbackClass or load sets it.
     */
    private Class<? extends Marker> callbackClass;
    /**
     * Starts as DEVICE_SCAN in the constructor, which is also what load keeps when the stored name
     * can't be parsed.
     */
    private OperationMode preIdleOperationMode;
    private boolean onTouchActivated;

    public OnTouchConfigurationImpl(OnTouchConfiguration baseConfiguration) {
        this.baseConfiguration = baseConfiguration;
        // getChannel is not overridden, so the channel is copied into this object's own field;
        // from then on getChannel and store read this copy, not the base.
        setChannel(baseConfiguration.getChannel());
        this.preIdleOperationMode = OperationMode.DEVICE_SCAN;
        // A new wrapper starts inactive until setOnTouchActivated or load changes it.
        this.onTouchActivated = false;
    }
    
    public Class<? extends Marker> getCallbackClass() {
        return callbackClass;
    }

    public void setCallbackClass(Class<? extends Marker> callbackClass) {
        this.callbackClass = callbackClass;
    }

    public void setPreIdleOperationMode(OperationMode preIdleOperationMode) {
        this.preIdleOperationMode = preIdleOperationMode;
    }

    public void setOnTouchActivated(boolean onTouchActivated) {
        this.onTouchActivated = onTouchActivated;
    }

    public OperationMode getPreIdleOperationMode() {
        return preIdleOperationMode;
    }

    /**
     * Rebuilds the configuration from preferences, and every absent key falls back to a default.
     * The channel is parsed outside any try, so a stored name that matches no OnTouchChannel makes
     * valueOf throw out of load.
     */
    public static OnTouchConfigurationImpl load(SharedPreferences preferences) {
        // Absent keys take the class defaults. For example, no RSSIForegroundThresholdValue entry
        // gives -60, no DelaySuccessValue entry gives 2000 ms, and a missing channel yields the
        // name of UNDECIDED.
        OnTouchConfiguration baseConfiguration = new Builder()
                .setScanForBlueIDDevicesEnabled(preferences.getBoolean(KEY_SCAN_FOR_BLUEID_DEVICES,
                        true))
                .setScanForBlueIDonTouchDevicesEnabled(preferences.getBoolean(KEY_SCAN_FOR_BLUEID_ONTOUCH_DEVICES,
                        true))
                .setChannel(OnTouchChannel.valueOf(preferences.getString(KEY_CHANNEL, DEFAULT_CHANNEL.name())))
                .setDeviceReportDelay(preferences.getLong(KEY_DEVICE_REPORT_DELAY, DEFAULT_REPORT_DELAY))
                .setOnTouchExecution(preferences.getBoolean(KEY_ON_TOUCH_EXECUTION, true))
                .setRSSIThresholdInForeground(preferences.getInt(KEY_RSSI_FOREGROUND_THRESHOLD, DEFAULT_RSSI_THRESHOLD))
                .setRSSIThresholdInBackground(preferences.getInt(KEY_RSSI_BACKGROUND_THRESHOLD, DEFAULT_RSSI_THRESHOLD))
                .setDelayAfterSuccess(preferences.getLong(KEY_DELAY_SUCCESS, DEFAULT_DELAY_SUCCESS))
                .setDelayAfterFailure(preferences.getLong(KEY_DELAY_FAILURE, DEFAULT_DELAY_FAILURE))
                .setDelayAfterSuccessBackground(preferences.getLong(KEY_DELAY_SUCCESS_BACKGROUND,
                        DEFAULT_DELAY_SUCCESS_BACKGROUND))
                .setMissingBackgroundPermissionIgnored(preferences.getBoolean(KEY_IGNORE_MISSING_BACKGROUND_PERMISSION, false))
                .build();

        OnTouchConfigurationImpl configuration = new OnTouchConfigurationImpl(baseConfiguration);
        try {
            // A stored name that matches no OperationMode makes valueOf throw
            // IllegalArgumentException; the catch logs it and keeps the DEVICE_SCAN set by the
            // constructor.
            configuration.setPreIdleOperationMode(OperationMode.valueOf(preferences.getString(KEY_PRE_IDLE_MODE, OperationMode.DEVICE_SCAN.name())));
        } catch (IllegalArgumentException | NullPointerException ex) {
            LOG.debug("failed to load, going to default", ex);
        }
        configuration.setOnTouchActivated(preferences.getBoolean(KEY_ACTIVATED, false));

        try {
            String callbackClass = preferences.getString(KEY_CALLBACK_CLASS, null);
            if(callbackClass == null) {
                LOG.error("No onTouch callback defined, using fallback");
                callbackClass = TokenTouchCallback.class.getName();
            }
            // Class.forName needs the class to be loadable; a missing class throws
            // ClassNotFoundException, which the catch logs, leaving callbackClass null. The cast
            // is unchecked, so the class is not verified against Marker here.
            configuration.setCallbackClass((Class<? extends Marker>) Class.forName(callbackClass));
        } catch (Exception ex) {
            LOG.debug("failed to load, no callback", ex);
        }
        return configuration;
    }

    /**
     * Writes each value that load reads, under the same keys, through one editor so the changes
     * are applied together.
     */
    public void store(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();

        // All puts share one try: a null callbackClass makes getName throw at the first put, and
        // any exception skips apply, so nothing staged is written; the error is only logged.
        try {
            editor.putString(KEY_CALLBACK_CLASS, getCallbackClass().getName());

            editor.putInt(KEY_RSSI_FOREGROUND_THRESHOLD, getRSSIThresholdInForeground());
            editor.putInt(KEY_RSSI_BACKGROUND_THRESHOLD, getRSSIThresholdInBackground());
            editor.putLong(KEY_DELAY_SUCCESS, getDelayAfterSuccess());
            editor.putLong(KEY_DELAY_FAILURE, getDelayAfterFailure());
            editor.putLong(KEY_DELAY_SUCCESS_BACKGROUND, getDelayAfterSuccessBackground());
            editor.putString(KEY_CHANNEL, getChannel().name());
            editor.putBoolean(KEY_ON_TOUCH_EXECUTION, isOnTouchExecutionEnabled());
            editor.putBoolean(KEY_SCAN_FOR_BLUEID_DEVICES, isScanForBlueIDDevicesEnabled());
            editor.putBoolean(KEY_SCAN_FOR_BLUEID_ONTOUCH_DEVICES, isScanForBlueIDonTouchDevicesEnabled());
            editor.putLong(KEY_DEVICE_REPORT_DELAY, getDeviceReportDelay());

            // name() stores the exact string that OperationMode.valueOf parses back in load.
            editor.putString(KEY_PRE_IDLE_MODE, getPreIdleOperationMode().name());
            editor.putBoolean(KEY_ACTIVATED, isOnTouchActivated());
            editor.putBoolean(KEY_IGNORE_MISSING_BACKGROUND_PERMISSION, isMissingBackgroundPermissionIgnored());
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, without reporting a failure.
            editor.apply();
        } catch (Exception e) {
            LOG.error("failed to store configuration", e);
        }
    }

    public boolean isOnTouchActivated() {
        return onTouchActivated;
    }

    /**
     * The tuning getters answer from baseConfiguration. isRSSIThresholdReached calls the threshold
     * getters, so through dynamic dispatch it checks against the wrapped thresholds too.
     */
    @Override
    public long getDelayAfterFailure() {
        return baseConfiguration.getDelayAfterFailure();
    }

    @Override
    public long getDelayAfterSuccess() {
        return baseConfiguration.getDelayAfterSuccess();
    }

    @Override
    public long getDelayAfterSuccessBackground() {
        return baseConfiguration.getDelayAfterSuccessBackground();
    }

    @Override
    public long getDeviceReportDelay() {
        return baseConfiguration.getDeviceReportDelay();
    }

    @Override
    public int getRSSIThresholdInBackground() {
        return baseConfiguration.getRSSIThresholdInBackground();
    }

    @Override
    public int getRSSIThresholdInForeground() {
        return baseConfiguration.getRSSIThresholdInForeground();
    }

    @Override
    public boolean isMissingBackgroundPermissionIgnored() {
        return baseConfiguration.isMissingBackgroundPermissionIgnored();
    }

    @Override
    public boolean isOnTouchExecutionEnabled() {
        return baseConfiguration.isOnTouchExecutionEnabled();
    }

    @Override
    public boolean isScanForBlueIDDevicesEnabled() {
        return baseConfiguration.isScanForBlueIDDevicesEnabled();
    }

    @Override
    public boolean isScanForBlueIDonTouchDevicesEnabled() {
        return baseConfiguration.isScanForBlueIDonTouchDevicesEnabled();
    }

    @Override
    public String toString() {
        // Prints the wrapped configuration through its own toString, so the tuning values appear
        // nested under baseConfiguration.
        return "OnTouchConfigurationImpl{" +
                "baseConfiguration=" + baseConfiguration +
                ", callbackClass=" + callbackClass +
                ", preIdleOperationMode=" + preIdleOperationMode +
                ", onTouchActivated=" + onTouchActivated +
                '}';
    }

    /**
     * Static and initialized when the class initializes, before load or store can run, so
     * declaring it last does not matter.
     */
    private static final Logger LOG = LoggerFactory.getLogger(OnTouchConfigurationImpl.class);

}
