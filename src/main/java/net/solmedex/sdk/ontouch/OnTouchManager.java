/*
 * Tracks secured objects seen over Bluetooth advertisements and runs an onTouch command against
 * them, switching between idle, scanning and command execution modes. Subclasses supply the
 * platform side: requirement checks, scan start and stop, allowed scan mode and state persistence.
 * Discoveries enter through onDeviceDiscovered, which filters by local name and recent executions,
 * batches devices for the callback and returns a prioritized object that the caller may pass to
 * startOnTouchExecution. A static flag shared by every instance admits one command execution at a
 * time, and it stays set until triggerCommandExecutionFinished clears it.
 */
package net.solmedex.sdk.ontouch;

import static net.solmedex.sdk.ontouch.OnTouchManager.OperationMode.COMMAND_EXECUTION;
import static net.solmedex.sdk.ontouch.OnTouchManager.OperationMode.DEVICE_SCAN;
import static net.solmedex.sdk.ontouch.OnTouchManager.OperationMode.DEVICE_SCAN_FORCED;
import static net.solmedex.sdk.ontouch.OnTouchManager.OperationMode.IDLE;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.solmedex.AccessControlClient;
import net.solmedex.Logger;
import net.solmedex.LoggerFactory;
import net.solmedex.Marker;
import net.solmedex.PrioritizedSecuredObject;
import net.solmedex.ProtocolReader;
import net.solmedex.sdk.api.BlueIDMobileDevice;
import net.solmedex.sdk.api.BlueIDMobileDeviceImpl;
import net.solmedex.sdk.api.Channel;
import net.solmedex.sdk.api.Command;
import net.solmedex.sdk.api.CommandExecutionResponse;
import net.solmedex.sdk.api.DiscoveredDevice;
import net.solmedex.sdk.api.SecuredObject;
import net.solmedex.sdk.api.access.AccessLock;
import net.solmedex.sdk.api.exceptions.AuthorizationException;
import net.solmedex.sdk.api.exceptions.ConnectException;
import net.solmedex.sdk.api.exceptions.MissingOnTouchRequirementException;
import net.solmedex.sdk.api.exceptions.RemoteException;
import net.solmedex.sdk.api.exceptions.SecuredObjectCommandException;
import net.solmedex.sdk.api.ontouch.OnTouchConfiguration;
import net.solmedex.sdk.api.ontouch.OnTouchConfiguration.OnTouchChannel;
import net.solmedex.sdk.api.ontouch.OnTouchConfigurationImpl;
import net.solmedex.sdk.api.ontouch.OnTouchRequirements;
import net.solmedex.sdk.util.SdkUtils;

import org.json.JSONException;

public abstract class OnTouchManager {
    
    /**
     * Hooks into the host application: supplies the command to run per object and channel, and
     * receives execution start, finish and batched discovery reports.
     */
    interface ManagerCallback {

        Command getCommand(SecuredObject securedObject, Channel channel);

        void onCommandExecutionStarted(SecuredObject securedObject, Channel channel, Command command);

        void onCommandExecutionFinished(SecuredObject securedObject, Channel channel, Command command, CommandExecutionResponse response, Exception e);

        void onDevicesDiscovered(List<DiscoveredDevice> devices);

        Object getContext();

    }

    /**
     * Per-object data looked up by advertised local name, including the service UUID used to tell
     * onTouch-capable advertisements apart.
     */
    static class SecuredObjectEntry {
        
        SecuredObject securedObject;

        AccessLock accessLock;

        UUID serviceUuid;

        SecuredObjectEntry(SecuredObject securedObject, AccessLock accessLock, UUID serviceUuid) {
            this.securedObject = securedObject;
            this.accessLock = accessLock;
            this.serviceUuid = serviceUuid;
        }

    }

    /**
     * switchMode treats DEVICE_SCAN_FORCED as DEVICE_SCAN that must restart the running scan even
     * if it already matches.
     */
    public enum OperationMode {
        IDLE, DEVICE_SCAN, DEVICE_SCAN_FORCED, COMMAND_EXECUTION
    }

    public enum ScanMode {
        OFF, LOW_POWER, HIGH_SPEED
    }

    public enum ManagerEvent {
        START,
        DISPLAY_OFF,
        DISPLAY_ON,
        APP_IN_FOREGROUND,
        APP_IN_BACKGROUND,
        BLUETOOTH_OFF,
        BLUETOOTH_ON
    }

    protected static final Logger log = LoggerFactory.getLogger(AbstractOnTouchManager.class);

    /**
     * Devices waiting to be reported; every access synchronizes on this set because a report timer
     * thread also drains it.
     */
    private final Set<DiscoveredDevice> pendingDevices = new HashSet<>();
    
    /**
     * Static, so one execution guard is shared by all instances; set by startOnTouchExecution or
     * tryStart and cleared only by triggerCommandExecutionFinished.
     */
    private static AtomicBoolean commandExecuting = new AtomicBoolean(false);

    private OperationMode operationMode = IDLE;

    /**
     * Non-null only while a delayed discovery report is scheduled, so further discoveries join
     * that batch instead of starting new timers.
     */
    private Timer deviceReportTimer;

    /**
     * Selects the background RSSI threshold and shortens the scan throttle delay.
     */
    private boolean inBackground;

    protected BlueIDMobileDevice device;
    
    OnTouchConfigurationImpl settings;

    OnTouchChannel channel;

    /**
     * Filled by loadSecuredObjects; when two objects share a local name the later one overwrites
     * the earlier.
     */
    private Map<String, SecuredObjectEntry> entriesByName = new HashMap<>();

    /**
     * Static throttle state: the pending restart timer and the last four scan start times, oldest
     * first, initially all zero.
     */
    private static Timer scanTimer = null;
    private static long[] scanTimestamps = new long[4];

    /**
     * Keyed by secured object id; an active key suppresses rediscovery and repeated btlespp
     * connections after an execution.
     */
    private ExpiringKeyMap executionTracker = new ExpiringKeyMap();
    
    OnTouchHelper checker;
    
    ScanMode scanMode = ScanMode.OFF;
    int scanSource = 0;

    ManagerCallback callback = null;
    
    boolean initialized;
    
    public OnTouchManager() {
        resetFields();
    }
    
    public abstract Set<OnTouchRequirements> getRequirements();
    
    /**
     * Returns null when requirements are missing, onTouch is deactivated, the name is null or
     * unknown, or the object is still held after a recent execution. Any incoming advertisement
     * also cancels a pending throttle restart, since scanning evidently works.
     */
    PrioritizedSecuredObject onDeviceDiscovered(String localName, int rssi, List<UUID> serviceUuids) {
        cancelScanTimer();
        try {
            checkRequirements();
        }
        catch (MissingOnTouchRequirementException ex) {
            log.debug("failed to initialize onTouch due to missing requirements: " + ex.getMissingRequirements());
            return null;
        }
        if (!settings.isOnTouchActivated()) {
            return null;
        }
        if (localName == null) {
            return null;
        }
        final SecuredObjectEntry entry = entriesByName.get(localName);
        if (entry == null) {
            return null;
        }
        final SecuredObject securedObject = entry.securedObject;
        
        if (executionTracker.isActive(securedObject.getId())) {
            return null;
        }
        // The advertisement counts as onTouch-capable only when its service UUIDs match the
        // entry's UUID; the flag picks which of the two scan settings decides whether the device
        // is reported.
        boolean blueIdOnTouch = SdkUtils.supportsOnTouch(entry.serviceUuid, serviceUuids);
        boolean rssiThresholdReached = settings.isRSSIThresholdReached(rssi, inBackground);
        if (blueIdOnTouch && settings.isScanForBlueIDonTouchDevicesEnabled()
                || !blueIdOnTouch && settings.isScanForBlueIDDevicesEnabled()) {
            DiscoveredDevice device = new DiscoveredDevice(securedObject.getId(), rssi, blueIdOnTouch);
            // HashSet.add keeps an existing equal element, so it is removed first to store the
            // newest object with its current RSSI.
            synchronized (pendingDevices) {
                pendingDevices.remove(device);
                pendingDevices.add(device);
            }
            // A zero delay reports at once; otherwise the first discovery starts one timer and
            // later ones wait for it.
            if (settings.getDeviceReportDelay() == 0) {
                reportDiscoveredDevices();
            }
            else if (deviceReportTimer == null) {
                deviceReportTimer = new Timer();
                deviceReportTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        reportDiscoveredDevices();
                    }
                }, settings.getDeviceReportDelay());
            }
        }
        // Returned even when the device was not queued for reporting, so execution does not depend
        // on the report settings.
        return new PrioritizedSecuredObject(securedObject, blueIdOnTouch, rssiThresholdReached, rssi);
    }
    
    protected abstract void stopScan(int source);
    
    protected abstract void configure(Class<? extends Marker> callbackClass, OnTouchConfiguration settings);
    
    /**
     * Before initialization only syncs. Afterwards compares the Bluetooth service UUIDs from
     * before and after the sync and reload, and forces a scan restart when the set changed.
     */
    public void handleSessionUpdate(AccessControlClient client) throws IOException, JSONException {
        if (!initialized) {
            client.sync();
        }
        else {
            final Set<UUID> knownServiceUuids = SdkUtils.getBluetoothServiceUUIDs(device);
            
            client.sync();
            
            loadSecuredObjects();
            
            if (!knownServiceUuids.equals(SdkUtils.getBluetoothServiceUUIDs(device))) {
                log.debug("service UUIDs don't match, restarting scan");
                requestMode(DEVICE_SCAN_FORCED);
            }
        }
    }

    /**
     * All requirements are collected first and thrown together; nothing is configured and
     * initialized stays false unless the set is empty.
     */
    public void initialize(BlueIDMobileDevice device, Class<? extends Marker> callbackClass, OnTouchConfiguration settings)
            throws MissingOnTouchRequirementException {
        log.debug("initialize onTouch instance " + this + " with " + settings);
        this.device = device;
        // Must precede selectChannel, which reads the channel back from ProtocolReader.
        ProtocolReader.setChannel(settings.getChannel());
        channel = selectChannel();
        
        Set<OnTouchRequirements> requirements = new HashSet<>(getRequirements());
        if (OnTouchChannel.NFC.equals(channel)) {
            requirements.addAll(getNfcRequirements());
        }
        if (OnTouchHelper.createCallback(callbackClass) == null) {
            requirements.add(OnTouchRequirements.EXECUTION_CALLBACK_MISSING);
        }
        if (!requirements.isEmpty()) {
            throw new MissingOnTouchRequirementException(requirements);
        }

        // Runs only after every requirement check passed, then configuration is applied and
        // persisted before the instance is marked initialized.
        SdkUtils.disableScanningBySDK(true);
        configure(callbackClass, settings);
        persistState();
        log.debug("applying configuration " + this.settings);
        log.debug("initialization done!");
        initialized = true;
    }
    
    public void setChannel(OnTouchChannel channel) {
        this.channel = channel;
    }
        
    /**
     * Runs the task on the calling thread; subclasses may override it to run elsewhere.
     */
    protected void runTask(final Runnable runnable) {
        runnable.run();
    }

    /**
     * Only Bluetooth events change the mode. BLUETOOTH_OFF saves the current mode before going
     * idle, and BLUETOOTH_ON restores that saved mode; the other events return without effect.
     */
    public void handleEvent(final ManagerEvent event) {
        OperationMode newOperationMode;
        switch (event) {
            case START:
            case DISPLAY_OFF:
            case DISPLAY_ON:
            case APP_IN_FOREGROUND:
            case APP_IN_BACKGROUND:
                return;
            case BLUETOOTH_OFF:
                storeOperationMode();
                newOperationMode = IDLE;
                break;
            case BLUETOOTH_ON:
                log.debug("operationMode set before going to IDLE: " + settings.getPreIdleOperationMode());
                newOperationMode = settings.getPreIdleOperationMode();
                break;
            default:
                throw new UnsupportedOperationException("event " + event + " was not handled");
        }
        requestMode(newOperationMode);
    }

    /**
     * Never throws. On failure the requested mode is saved as the pre-idle mode, so a later
     * BLUETOOTH_ON retries it, and the manager falls back to IDLE.
     */
    synchronized void requestMode(OperationMode requestedMode) {
        try {
            switchMode(requestedMode, false);
        }
        catch (Exception ex) {
            log.error("failed to request mode " + requestedMode, ex);
            // Set briefly so storeOperationMode saves the requested mode instead of the current
            // one; a failed IDLE request therefore saves nothing.
            operationMode = requestedMode;
            storeOperationMode();
            operationMode = OperationMode.IDLE;
        }
    }
    
    void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    /**
     * Returns true only when the command was handed to runTask. Checks run in order: execution
     * enabled, no recent btlespp repeat, supported channel, command from the callback, device
     * permission, and finally the shared execution flag.
     */
    boolean startOnTouchExecution(PrioritizedSecuredObject prioritizedSecuredObject, String transport) {
        SecuredObject securedObject = prioritizedSecuredObject.getSecuredObject();
        if (!settings.isOnTouchExecutionEnabled()) {
            log.info("onTouch is not enabled");
            return false;
        }
        if ("btlespp".equals(transport) && executionTracker.isActive(securedObject.getId())) {
            log.debug("skip instantly repeated connection");
            return false;
        }
        BlueIDMobileDeviceImpl impl = (BlueIDMobileDeviceImpl) device;
        Channel channel = impl.getChannelProvider().getChannel(transport);
        if (channel == null) {
            log.error("channel " + transport + " is not supported");
            return false;
        }
        Command command = callback.getCommand(securedObject, channel);
        if (command == null) {
            log.error("callback returned no command for channel " + transport);
            return false;
        }

        if (!impl.canExecute(securedObject, channel, command)) {
            return false;
        }
        // Flushes pending discoveries so the host sees them before execution starts.
        reportDiscoveredDevices();

        // compareAndSet lets only one caller across all instances claim execution; others get
        // false without running anything.
        if (commandExecuting.compareAndSet(false, true)) {
            runTask(() -> executeCommand(securedObject, channel, command, impl, transport));
            return true;
        }
        return false;
    }

    /**
     * Success holds the object id for a delay; any failure blocks it for the failure delay, so the
     * same object is not retried immediately. Exceptions thrown by the callback in the failure
     * branches are not caught here.
     */
    private void executeCommand(SecuredObject securedObject, Channel channel, Command command, BlueIDMobileDeviceImpl impl, String transport) {
        try {
            // Entering COMMAND_EXECUTION makes switchMode ignore other mode requests while the
            // shared flag stays set.
            requestMode(COMMAND_EXECUTION);
            log.info("onTouch " + securedObject.getId() + " start command execution");
            try {
                callback.onCommandExecutionStarted(securedObject, channel, command);
            }
            catch (Exception ex) {
                log.debug("failed to callback to commandExecutionStarted", ex);
            }
            CommandExecutionResponse response
                    = impl.execute(securedObject, channel, command, null, BlueIDMobileDeviceImpl.CommandFlag.FlagNone, true);
            log.info("onTouch " + securedObject.getId() + " command execution successful, response = " + response);
            long blockDuration = settings.getDelayAfterSuccess();
            if (!isInBackground() && transport.equals("btlespp")) {
                blockDuration = settings.getDelayAfterSuccessBackground();
            }
            try {
                executionTracker.holdFor(securedObject.getId(), blockDuration);
            }
            catch (Exception ex) {
                log.debug("failed to store execution info about command execution", ex);
            }
            try {
                callback.onCommandExecutionFinished(securedObject, channel, command, response, null);
            }
            catch (Exception ex) {
                log.debug("failed to callback to handleSuccessfulExecution", ex);
            }
        }
        catch (RemoteException ex) {
            executionTracker.blockFor(securedObject.getId(), settings.getDelayAfterFailure());
            // A RemoteException caused by EOFException is reported to the callback as a
            // ConnectException with a rejected-connection message and logged at info level instead
            // of error.
            if (ex.getCause() instanceof EOFException) {
                callback.onCommandExecutionFinished(securedObject, channel, command, null, new ConnectException("connection was rejected"));
                log.info("onTouch " + securedObject.getId() + " command execution not in range");
            }
            else {
                callback.onCommandExecutionFinished(securedObject, channel, command, null, ex);
                log.error("onTouch " + securedObject.getId() + " command execution remote exception", ex);
            }
        }
        catch (AuthorizationException ex) {
            executionTracker.blockFor(securedObject.getId(), settings.getDelayAfterFailure());
            callback.onCommandExecutionFinished(securedObject, channel, command, null, ex);
            log.trace("onTouch " + securedObject.getId() + " command execution authorization exception");
        }
        catch (SecuredObjectCommandException ex) {
            executionTracker.blockFor(securedObject.getId(), settings.getDelayAfterFailure());
            callback.onCommandExecutionFinished(securedObject, channel, command, null, ex);
            log.trace("onTouch " + securedObject.getId() + " command execution Secure Object exception");
        }
        catch (Exception ex) {
            executionTracker.blockFor(securedObject.getId(), settings.getDelayAfterFailure());
            callback.onCommandExecutionFinished(securedObject, channel, command, null, ex);
            log.error("onTouch " + securedObject.getId() + " command failed exception", ex);
        }
    }

    /**
     * Synchronized because the throttle timer thread also calls it. The stack trace logged with
     * each request records who asked for the switch.
     */
    private synchronized void switchMode(OperationMode requestedMode, boolean fromTimer) {
        log.info("requested switch to " + requestedMode + ", current: " + operationMode + ", last scan mode: " + scanMode + ", SRC: " + scanSource,
                new Exception("STATE SWITCH"));
        OperationMode oldMode = operationMode;
        boolean forceScan = false;
        if (requestedMode.equals(DEVICE_SCAN_FORCED)) {
            forceScan = true;
            requestedMode = OperationMode.DEVICE_SCAN;
        }
        ScanMode allowedScanMode = getAllowedScanMode();
        if (DEVICE_SCAN.equals(requestedMode)) {
            log.debug("allowedScanMode = " + allowedScanMode);
        }
        // While a command runs, every request is dropped and the mode stays COMMAND_EXECUTION.
        if (oldMode.equals(COMMAND_EXECUTION) && isCommandExecuting()) {
            log.debug("ignore request as we're currently executing a command");
            operationMode = COMMAND_EXECUTION;
        }
        else if (DEVICE_SCAN.equals(oldMode) && DEVICE_SCAN.equals(requestedMode) && !ScanMode.OFF.equals(scanMode) && scanMode.equals(allowedScanMode) && !forceScan) {
            log.debug("ignore request as we're currently scanning and still want to scan for devices in the same scan mode");
            operationMode = DEVICE_SCAN;
        }
        else {
            log.debug("current operationMode check: " + oldMode);
            // Captured before any new scan starts so both stop calls target the scan that was
            // running.
            int scanSourceToStop = scanSource;
            if (isScanActive() || forceScan) {
                if (DEVICE_SCAN.equals(oldMode)) {
                    stopScan(scanSourceToStop);
                }
            }
            if (DEVICE_SCAN.equals(requestedMode)) {
                if (!allowedScanMode.equals(ScanMode.OFF)) {
                    // If startScanning fails, operationMode keeps its old value and the throttle
                    // is not updated.
                    if (startScanning(allowedScanMode)) {
                        operationMode = DEVICE_SCAN;
                        throttleScan(fromTimer);
                    }
                }
                else {
                    log.debug("ignore request as we're currently not allowed to start scanning");
                    // Also changes requestedMode so the later comparisons see IDLE.
                    operationMode = requestedMode = IDLE;
                }
            }
            else {
                log.debug("switching to operationMode " + requestedMode);
                operationMode = requestedMode;
            }
            // Covers leaving scan mode without a forced stop, including a scan that stopped on its
            // own.
            if (!isScanActive() && DEVICE_SCAN.equals(oldMode) && !forceScan) {
                stopScan(scanSourceToStop);
            }
        }
        log.debug("operationMode is now " + operationMode);
    }

    /**
     * Shifts the window and compares the newest start with the one three starts earlier. Starts at
     * 0, 5000, 10000 and 20000 ms give 20000 - 0 = 20000 < 30000, so a restart is scheduled after
     * 30000 ms, or after 0 + 30000 - 20000 = 10000 ms in background. Because of the zero initial
     * entries, fewer than four recorded starts never trigger it.
     */
    private void throttleScan(boolean fromTimer) {
        // Avoid the app starting scans too frequently (four starts within 30 seconds)
        System.arraycopy(scanTimestamps, 1, scanTimestamps, 0, 3);
        scanTimestamps[3] = System.currentTimeMillis();
        // A timer-driven restart still records its timestamp but schedules no further timer, so
        // throttling does not chain on its own restarts.
        if (!fromTimer) {
            cancelScanTimer();
            if (scanTimestamps[3] > scanTimestamps[0] && scanTimestamps[3] - scanTimestamps[0] < 30000) {
                scanTimer = new Timer();
                long delay = 30 * 1000;
                if (isInBackground()) {
                    delay = (scanTimestamps[0] + 30 * 1000) - scanTimestamps[3];
                }
                scanTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        cancelScanTimer();
                        // Restarts only if still scanning; the forced request makes switchMode
                        // stop and start again even in the same scan mode.
                        if (operationMode.equals(DEVICE_SCAN)) {
                            log.debug("Restart scan to recovery from app is scanning too frequently");
                            switchMode(DEVICE_SCAN_FORCED, true);
                        }
                    }
                }, delay);
            }
        }
    }

    protected abstract boolean startScanning(ScanMode scanMode);

    /**
     * UNDECIDED defaults to NFC, but missing NFC or unsupported HCE switches to Bluetooth even
     * when NFC was requested.
     */
    private OnTouchChannel selectChannel() {
        OnTouchChannel channel = ProtocolReader.getChannel();
        if (OnTouchChannel.UNDECIDED.equals(channel)) {
            channel = OnTouchChannel.NFC;
        }
        Set<OnTouchRequirements> missingRequirements = getNfcRequirements();
        if (missingRequirements.contains(OnTouchRequirements.NFC_MISSING)
                || missingRequirements.contains(OnTouchRequirements.HCE_UNSUPPORTED)) {
            channel = OnTouchChannel.BLUETOOTH;
        }
        return channel;
    }

    /**
     * Cancels any pending report timer, hands the callback a copy of the batch, and clears the
     * batch even when the callback throws. Nulling the timer lets the next discovery schedule a
     * fresh one.
     */
    private void reportDiscoveredDevices() {
        try {
            if (deviceReportTimer != null) {
                deviceReportTimer.cancel();
            }
        }
        catch (Exception ex) {
            // ignore
        }
        synchronized (pendingDevices) {
            if (!pendingDevices.isEmpty()) {
                try {
                    callback.onDevicesDiscovered(new ArrayList<>(pendingDevices));
                }
                catch (Exception ex) {
                    log.debug("failed to report discovered devices", ex);
                }
                pendingDevices.clear();
            }
        }
        deviceReportTimer = null;
    }

    public abstract Set<OnTouchRequirements> getNfcRequirements();
    
    protected abstract ScanMode getAllowedScanMode();

    /**
     * Clears the static timer so throttleScan and onDeviceDiscovered see that no restart is
     * pending.
     */
    private void cancelScanTimer() {
        if (scanTimer != null) {
            try {
                scanTimer.cancel();
                scanTimer = null;
            }
            catch (Exception e) {
                // ignore
            }
        }
    }

    public OnTouchChannel getChannel() {
        return channel;
    }

    public BlueIDMobileDevice getDevice() {
        return device;
    }

    protected abstract void checkRequirements() throws MissingOnTouchRequirementException;
    
    /**
     * IDLE is never saved, so the stored value is always the last active mode that BLUETOOTH_ON
     * should restore.
     */
    private void storeOperationMode() {
        if (IDLE.equals(operationMode)) {
            return;
        }
        log.info("storing current operationMode (" + operationMode + ")", new Exception("STORE MODE"));
        settings.setPreIdleOperationMode(operationMode);
        persistState();
    }

    boolean isInBackground() {
        return inBackground;
    }

    boolean isCommandExecuting() {
        return commandExecuting.get();
    }
    
    /**
     * initialized is tested first, so settings is not dereferenced before initialization.
     */
    public boolean isOnTouchReady() {
        log.debug("onTouchInitialized? " + initialized +  ", bleScanActivated? " +  (settings != null && settings.isOnTouchActivated()));
        return initialized && settings.isOnTouchActivated();
    }
    
    /**
     * Rebuilds the lookup from the device's current secured objects, keyed by the local name each
     * object advertises.
     */
    void loadSecuredObjects() {
        entriesByName.clear();
        for (SecuredObject securedObject : device.getSecuredObjects()) {
            AccessLock accessLock = ((BlueIDMobileDeviceImpl) device).getAccessLock(securedObject);
            SecuredObjectEntry entry = new SecuredObjectEntry(securedObject, accessLock, SdkUtils.getBluetoothServiceUUID(securedObject));
            entriesByName.put(SdkUtils.getLocalNameForSecuredObject(device, securedObject.getId()), entry);
        }
    }

    /**
     * Claims the shared execution flag without running a command; while held,
     * startOnTouchExecution refuses until triggerCommandExecutionFinished clears it. Returns false
     * when an execution already holds it.
     */
    public boolean tryStart() {
        if (commandExecuting.compareAndSet(false, true)) {
            if (isOnTouchReady()) {
                requestMode(OperationMode.IDLE);
            }
            return true;
        }
        return false;
    }

    boolean isNotInitialized() {
        return !initialized;
    }

    /**
     * Called by the constructor so every instance starts uninitialized with no device, settings or
     * callback and an undecided channel.
     */
    void resetFields() {
        device = null;
        inBackground = false;
        settings = null;
        callback = null;
        checker = new OnTouchHelper();
        channel = OnTouchChannel.UNDECIDED;
        initialized = false;
    }
    
    /**
     * Marks onTouch active first; a running scan is stopped and the mode reset to IDLE before the
     * state is persisted.
     */
    public void start() {
        settings.setOnTouchActivated(true);
        if (operationMode.equals(DEVICE_SCAN)) {
            stopScan(scanSource);
            requestMode(IDLE);
        }
        handleEvent(ManagerEvent.START);
        persistState();
    }        
    
    /**
     * The null check lets stop run before initialization, when settings is still unset.
     */
    public void stop() {
        requestMode(OperationMode.IDLE);
        if (settings != null) {
            settings.setOnTouchActivated(false);
        }
        persistState();
    }
        
    protected abstract boolean isScanActive();    
    
    protected abstract void persistState();
    
    /**
     * Releases the shared execution flag; when ready, an active scan is stopped and the mode
     * returns to IDLE.
     */
    public void triggerCommandExecutionFinished() {
        log.debug("triggerCommandExecutionFinishedActions");
        commandExecuting.set(false);
        if (isOnTouchReady()) {
            if (operationMode.equals(DEVICE_SCAN)) {
                stopScan(scanSource);
                requestMode(IDLE);
            }
            handleEvent(ManagerEvent.START);
        }
    }
        
}
