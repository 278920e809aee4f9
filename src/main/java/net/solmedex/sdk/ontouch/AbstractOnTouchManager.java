package net.solmedex.sdk.ontouch;

import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.ParcelUuid;

import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.solmedex.Logger;
import net.solmedex.LoggerFactory;
import net.solmedex.Marker;
import net.solmedex.sdk.api.BlueIDMobileDeviceImpl;
import net.solmedex.sdk.api.Channel;
import net.solmedex.sdk.api.Command;
import net.solmedex.sdk.api.CommandExecutionResponse;
import net.solmedex.sdk.api.DiscoveredDevice;
import net.solmedex.sdk.api.SdkForAndroid;
import net.solmedex.sdk.api.SecuredObject;
import net.solmedex.sdk.api.access.AccessLock;
import net.solmedex.sdk.api.access.AccessOnTouchCallback;
import net.solmedex.sdk.api.exceptions.MissingOnTouchRequirementException;
import net.solmedex.sdk.api.ontouch.OnTouchCallback;
import net.solmedex.sdk.api.ontouch.OnTouchConfiguration;
import net.solmedex.sdk.api.ontouch.OnTouchConfigurationImpl;
import net.solmedex.sdk.api.ontouch.OnTouchRequirements;
import net.solmedex.sdk.util.SdkUtils;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * abstract on touch manager with general implementations for both the version specific on touch manager implementations.
 */
public abstract class AbstractOnTouchManager extends OnTouchManager {

    /**
     * Logs under the OnTouchManager class name, so subclasses and the base class share one log
     * tag.
     */
    private static final Logger baseLog = LoggerFactory.getLogger(OnTouchManager.class);
    /**
     * Process-wide singleton; set on the first getInstance call and never replaced in this class.
     */
    private static AbstractOnTouchManager instance;

    protected Context appContext;
    private OnTouchReceiver scanReceiver;
    private OnTouchScanCallback scanCallback;
    private OnTouchLifecycleObserver lifecycleObserver;
    private boolean runAsync;

    AbstractOnTouchManager(Context context) {
        // Keeps the application context because the instance lives in a static field and outlives
        // any activity. A null context leaves appContext null, and later calls that use it then
        // throw.
        appContext = context != null ? context.getApplicationContext() : null;
        settings = new OnTouchConfigurationImpl(new OnTouchConfiguration());
        runAsync = true;
    }

    /**
     * helper method to convert the public api for on touch callbacks to the latest implementation used
     * internally.
     *
     * @param callback the callback implementation specified by the user for the on touch api.
     * @return the internal callback adapter for the given callback.
     */
    private ManagerCallback adaptCallback(final Marker callback) {
        // A null callback matches neither branch and ends in the IllegalArgumentException below.
        // That includes createCallback returning null.
        if (callback instanceof AccessOnTouchCallback) {
            final AccessOnTouchCallback accessCallback = (AccessOnTouchCallback) callback;
            return new ManagerCallback() {
                @Override
                public Object getContext() {
                    return accessCallback.getLegacyForegroundNotification(appContext);
                }

                @Override
                public Command getCommand(SecuredObject so, Channel channel) {
                    // Requires the device to be a BlueIDMobileDeviceImpl, otherwise the cast
                    // throws ClassCastException.
                    AccessLock service = ((BlueIDMobileDeviceImpl) device).getAccessLock(so);
                    String result = accessCallback.selectCommandForLock(appContext, service, channel);
                    // A null choice from the callback falls back to the command with id "tokn".
                    return so.getCommandById(result != null ? result : "tokn");
                }

                @Override
                public void onDevicesDiscovered(List<DiscoveredDevice> devices) {
                    accessCallback.devicesDiscovered(appContext, devices);
                }

                @Override
                public void onCommandExecutionStarted(SecuredObject so, Channel channel, Command command) {
                    AccessLock service = ((BlueIDMobileDeviceImpl) device).getAccessLock(so);
                    accessCallback.commandExecutionStarted(appContext, service, channel, command);
                }

                @Override
                public void onCommandExecutionFinished(SecuredObject so, Channel channel, Command command,
                                                       CommandExecutionResponse response, Exception error) {
                    AccessLock service = ((BlueIDMobileDeviceImpl) device).getAccessLock(so);
                    accessCallback.commandExecutionResult(appContext, service, channel, command, response, error);
                }
            };
        } else if (callback instanceof OnTouchCallback) {
            final OnTouchCallback onTouchCallback = (OnTouchCallback) callback;
            return new ManagerCallback() {
                @Override
                public Object getContext() {
                    return onTouchCallback.getLegacyForegroundNotification(appContext);
                }

                @Override
                public Command getCommand(SecuredObject so, Channel channel) {
                    return onTouchCallback.selectCommand(appContext, so, channel);
                }

                @Override
                public void onDevicesDiscovered(List<DiscoveredDevice> devices) {
                    onTouchCallback.devicesDiscovered(appContext, devices);
                }

                @Override
                public void onCommandExecutionStarted(SecuredObject so, Channel channel, Command command) {
                    onTouchCallback.commandExecutionStarted(appContext, so, channel, command);
                }

                @Override
                public void onCommandExecutionFinished(SecuredObject so, Channel channel, Command command,
                                                       CommandExecutionResponse response, Exception error) {
                    onTouchCallback.commandExecutionResult(appContext, so, channel, command, response, error);
                }
            };
        } else {
            throw new IllegalArgumentException("no valid execution callback found");
        }
    }

    /**
     * get current instance of the on touch manager in this process.
     *
     * @param context the calling context who tries to access on touch.
     * @return instance of the latest on touch manager implementation.
     */
    public static AbstractOnTouchManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        // The Android version at the first call fixes the subclass: Oreo and newer get
        // ModernOnTouchManager. Later calls return it and ignore their context.
        instance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                new ModernOnTouchManager(context) : new LegacyOnTouchManager(context);
        baseLog.debug("creating new OnTouch instance " + instance);
        return instance;
    }

    /**
     * create the pending intent that will be used for the receivers.
     *
     * @param code intent code to be used.
     * @return a pending intent to receive via an intent.
     */
    private PendingIntent createScanIntent(int code) {
        // The request code and the action must be identical at start and stop. Only then does
        // stopScan rebuild a PendingIntent that matches the running scan.
        Intent scanIntent = new Intent(appContext, OnTouchReceiver.class)
                .setAction("net.solmedex.ontouch.action.DEVICE_FOUND");
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same code instead of
        // creating a second one. Android 12 and newer require a mutability flag; it must be
        // FLAG_MUTABLE, so that the scanner can fill in the scan results.
        return PendingIntent.getBroadcast(appContext, code, scanIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_MUTABLE : 0) | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * get current instance of the on touch manager in this process, but do not create a new one.
     *
     * @return a valid instance if one exists, null otherwise.
     */
    public static OnTouchManager currentInstance() {
        return instance;
    }

    /**
     * get access to preference store of on touch.
     *
     * @return a preference store to store and retrieve configuration data.
     */
    private SharedPreferences getSettings() {
        // The same file backs both persistState and the load calls, so stored configuration
        // survives until the next initialization.
        return appContext.getSharedPreferences("net.solmedex.ontouch.settings", Context.MODE_PRIVATE);
    }

    /**
     * register the receiver for the application lifecycle. This is needed to know whether
     * the application is in foreground or not.
     */
    protected void registerLifecycleObserver() {
        // Registers at most once per instance; repeated configure calls keep the first observer.
        if (lifecycleObserver == null) {
            lifecycleObserver = new OnTouchLifecycleObserver(appContext);
            ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
        }
    }

    /**
     * register the receiver for bluetooth state changes and disconnects.
     */
    protected void registerScanReceiver() {
        // Registers at most once per instance. The receiver gets Bluetooth on/off changes and ACL
        // disconnects while the process runs.
        if (scanReceiver == null) {
            scanReceiver = new OnTouchReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            appContext.registerReceiver(scanReceiver, intentFilter);
        }
    }

    @Override
    public Set<OnTouchRequirements> getRequirements() {
        return checker.getBleRequirements(device, appContext);
    }

    @Override
    protected void stopScan(int scanSource) {
        // Stops both the PendingIntent scan and the callback scan, since either may have been
        // started. scanSource must be the code used at start.
        try {
            baseLog.debug("stop scanning (with BluetoothLeScannerCompat; scan code = " + scanSource + ")");
            BluetoothLeScannerCompat.getScanner().stopScan(appContext, createScanIntent(scanSource));
            if (scanCallback != null) {
                BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
                scanCallback = null;
            }
        } catch (IllegalStateException e) {
            baseLog.debug("cannot stop scanning", e);
        }
    }

    @Override
    protected void configure(Class<? extends Marker> marker, OnTouchConfiguration settings) {
        this.settings = new OnTouchConfigurationImpl(settings);
        // A loaded configuration keeps its activation and pre-idle mode across a restart.
        if (settings instanceof OnTouchConfigurationImpl) {
            this.settings.setOnTouchActivated(((OnTouchConfigurationImpl) settings).isOnTouchActivated());
            this.settings.setPreIdleOperationMode(((OnTouchConfigurationImpl) settings).getPreIdleOperationMode());
        }
        this.settings.setCallbackClass(marker);
        this.callback = adaptCallback(OnTouchHelper.createCallback(marker));
        baseLog.debug("registering onTouch receiver");
        registerScanReceiver();
        baseLog.debug("registering lifecycle observer");
        registerLifecycleObserver();
        baseLog.debug("populating secured object cache");
        // Runs last, after callback and settings are in place.
        loadSecuredObjects();
    }

    @Override
    protected void runTask(Runnable runnable) {
        // Each task gets its own new thread, so tasks have no ordering between them.
        if (runAsync) {
            new Thread(runnable).start();
        } else {
            runnable.run();
        }
    }

    @Override
    protected boolean startScanning(ScanMode scanMode) {
        // Returns false without touching any running scan when uninitialized, deactivated or
        // without UUIDs.
        if (!initialized) {
            return false;
        }
        if (!settings.isOnTouchActivated()) {
            // on touch is deactivated, so no scan is started
            return false;
        }
        // LegacyOnTouchManager reports no active scan, so every start gets a new intent code.
        // ModernOnTouchManager reports an active scan, so it keeps the same code and updates the
        // same PendingIntent.
        if (!isScanActive()) {
            scanSource++;
        }
        // This local shadows the configuration field; below this line the configuration is
        // reachable only as this.settings.
        ScanSettings settings = new ScanSettings
                .Builder()
                .setCallbackType(1)
                .setUseHardwareBatchingIfSupported(false)
                .setUseHardwareCallbackTypesIfSupported(true)
                .setUseHardwareFilteringIfSupported(true)
                .setMatchMode(1)
                .setNumOfMatches(3)
                .setScanMode(scanMode.equals(ScanMode.HIGH_SPEED) ? 2 : 0)
                .setReportDelay(0L)
                .build();

        List<ScanFilter> filters = new ArrayList<>();
        Set<UUID> uuids = SdkUtils.getBluetoothServiceUUIDs(device);
        // With no UUIDs nothing would match, so the manager switches to IDLE instead of scanning.
        if (uuids.isEmpty()) {
            baseLog.debug("no service UUIDs found to scan for");
            requestMode(OperationMode.IDLE);
            return false;
        }
        // One filter per UUID; a device matching any of them is reported.
        for (UUID uuid : uuids) {
            baseLog.debug("adding scan filter for uuid " + uuid);
            ScanFilter filter = new ScanFilter.Builder()
                    .setServiceUuid(
                            ParcelUuid.fromString(uuid.toString()),
                            ParcelUuid.fromString("FFFFFFFF-0000-FFFF-FFFF-FFFFFFFFFFFF"))
                    .build();
            filters.add(filter);
        }

        // The callback is reused across starts and cleared only by stopScan.
        if (scanCallback == null) {
            scanCallback = new OnTouchScanCallback(this, appContext);
        }
        this.scanMode = scanMode;
        baseLog.debug("start scanning (with BluetoothLeScannerCompat) using mode " + scanMode + " (scan code = " + scanSource + ")");
        // high speed scans report to the callback, all others to the pending intent
        if (scanMode.equals(ScanMode.HIGH_SPEED)) {
            BluetoothLeScannerCompat.getScanner().startScan(filters, settings, scanCallback);
        } else {
            BluetoothLeScannerCompat.getScanner().startScan(filters, settings, appContext, createScanIntent(scanSource));
        }
        return true;
    }

    @Override
    public Set<OnTouchRequirements> getNfcRequirements() {
        return checker.getNfcRequirements(device, appContext);
    }

    @Override
    protected void checkRequirements() throws MissingOnTouchRequirementException {
        if (!initialized) {
            baseLog.debug("onTouch is not initialized yet");
            // Before initialization, the configuration saved by persistState is reloaded and used.
            // A MissingOnTouchRequirementException from initialize propagates to the caller.
            OnTouchConfigurationImpl loaded = OnTouchConfigurationImpl.load(getSettings());
            SdkForAndroid sdk = SdkForAndroid.getInstance(appContext);
            initialize(sdk, loaded.getCallbackClass(), loaded);
            baseLog.debug("initialized onTouch successfully!");
        }
    }

    @Override
    protected void persistState() {
        settings.store(getSettings());
    }

    /**
     * get notification which describes that onTouch is currently running in background.
     *
     * @return the built notification.
     */
    Notification getForegroundNotification() {
        // Returns null until initialization. The callback's getContext result must be a
        // Notification, otherwise the cast throws.
        if (!initialized) {
            return null;
        }
        return (Notification) callback.getContext();
    }

    /**
     * initialize onTouch in NFC-only fallback mode if the sdk is not yet initialized. If the sdk is
     * already initialized, this method is a no-op.
     *
     * @return <code>true</code>, if the sdk was successfully initialized, or if it was already initialized,
     * otherwise <code>false</code>.
     */
    boolean initializeNfcFallback() {
        if (initialized) {
            return true;
        }
        baseLog.info("Initializing onTouch in fallback mode for NFC only");
        OnTouchConfigurationImpl loaded = OnTouchConfigurationImpl.load(getSettings());
        // The NFC channel is set only on this loaded copy. It is not stored here, so the persisted
        // channel stays unchanged.
        loaded.setChannel(OnTouchConfiguration.OnTouchChannel.NFC);

        SdkForAndroid sdk = SdkForAndroid.getInstance(appContext);
        try {
            initialize(sdk, loaded.getCallbackClass(), loaded);
        } catch (MissingOnTouchRequirementException e) {
            return false;
        }

        // check result
        if (!initialized) {
            // Guards against initialize returning normally without setting initialized.
            baseLog.error("initialization succeeded but still reports that it did not succeed");
            return false;
        }
        return true;
    }
}
