/*
 * Turns Bluetooth and screen broadcasts into manager events, and turns BLE scan results into
 * OnTouch executions. Scan results from DEVICE_FOUND broadcasts or from OnTouchScanCallback are
 * filtered by age and per-name throttling, then passed to the manager, which returns candidates.
 * In the background a candidate is started directly. In the foreground candidates are queued, and
 * a one-shot task 100 ms after the first one starts the maximum. The candidate map, the timer and
 * the throttle times are static, so they are shared by every receiver instance and the scan
 * callback.
 */
package net.solmedex.sdk.ontouch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.solmedex.Logger;
import net.solmedex.LoggerFactory;
import net.solmedex.PrioritizedSecuredObject;
import net.solmedex.sdk.api.ontouch.OnTouchConfiguration;
import net.solmedex.sdk.util.SdkUtils;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class OnTouchReceiver extends BroadcastReceiver {
    private static final Logger LOG = LoggerFactory.getLogger(OnTouchReceiver.class);

    /**
     * Last accepted time per device name, used for the 100 ms throttle.
     */
    private static Map<String, Long> lastSeenTimes = new HashMap<>();

    /**
     * Starts at -1, so the first ON or TURNING_OFF broadcast always counts as a change.
     */
    private static int bluetoothState = -1;
    private static long lastDisconnectTime = 0;

    /**
     * Foreground candidates keyed by secured object id; a newer entry for the same id replaces the
     * older one.
     */
    private static Map<String, PrioritizedSecuredObject> pendingCandidates = null;
    private static Timer commandTimer = null;

    private static long scanAgeMillis(ScanResult result) {
        // Both sides are elapsed time since boot, converted to milliseconds. Example: a timestamp
        // of 5,000,000,000 ns read at 6200 ms gives an age of 1200 ms, so the result is dropped.
        return SystemClock.elapsedRealtime() - result.getTimestampNanos() / 1000000;
    }

    static void handleScanResults(Context context, List<ScanResult> scanResults, OnTouchManager controller) {

        List<PrioritizedSecuredObject> candidates = new ArrayList<>();

        // Background runs start candidates directly, so anything queued earlier and its pending
        // timer are discarded.
        if (controller.isInBackground()) {
            // we only use direct callbacks, no need to keep candidates maps
            clearCandidates();
        }

        for (ScanResult result : scanResults) {
            if (result.getScanRecord() == null) {
                continue;
            }

            // The advertised device name is used as the key for throttling and for the
            // found-device registry.
            String address = result.getScanRecord().getDeviceName();

            if (address == null) {
                continue;
            }

            // if the scan record is older than 1 sec, ignore it
            if (scanAgeMillis(result) > 1000) {
                LOG.debug("outdated scan result, ignoring it");
                continue;
            }

            // throttle repeated BLE detections to every 100ms if same source
            long now = System.currentTimeMillis();
            Long lastSeen = lastSeenTimes.get(address);
            // Example: a name accepted at 1000 ms is skipped at 1050 and accepted again at 1100.
            // Skipped results do not update the time.
            if (lastSeen != null) {
                if (now - lastSeen < 100) {
                    continue;
                }
            }
            lastSeenTimes.put(address, now);

            SdkUtils.addFoundBluetoothDevice(address, result.getDevice());

            int rssi = result.getRssi();

            List<UUID> serviceUUIDs = new ArrayList<>();
            List<ParcelUuid> serviceUuids = result.getScanRecord().getServiceUuids();
            if (serviceUuids != null) {
                for (ParcelUuid parcelUuid : serviceUuids) {
                    serviceUUIDs.add(parcelUuid.getUuid());
                }
            }

            PrioritizedSecuredObject candidate = controller.onDeviceDiscovered(address, rssi, serviceUUIDs);

            if (candidate == null || !candidate.isActive()) {
                continue;
            }

            // Only removable candidates are acted on. A non-removable one is taken out of the
            // pending map instead, which also cancels the timer if the map becomes empty.
            if (candidate.isRemovable()) {
                candidates.add(candidate);
            } else {
                removeCandidate(candidate);
            }
        }

        OnTouchConfiguration.OnTouchChannel onTouchChannel = controller.getChannel();

        // Candidates are gathered on any channel but started only on the Bluetooth channel.
        if (!onTouchChannel.equals(OnTouchConfiguration.OnTouchChannel.BLUETOOTH)) {
            return;
        }

        Collections.sort(candidates);

        for (PrioritizedSecuredObject candidate : candidates) {

            // Checked on each iteration, so nothing starts or queues once a command is running.
            if (!controller.isCommandExecuting()) {
                try {
                    if (controller.isInBackground()) {
                        // Candidates are tried in sorted order until the first one that actually
                        // starts.
                        boolean started = controller.startOnTouchExecution(candidate, "btlespp");
                        if (started) {
                            break;
                        }
                    } else {
                        queueCandidate(candidate);
                    }
                } catch (Exception e) {
                    LOG.error("failed to get ontouch callback", e);
                }
            }
        }
    }

    private static synchronized void queueCandidate(PrioritizedSecuredObject candidate) {
        LOG.info("Found " + candidate.getSecuredObject().getId() + " with " + candidate.getPriority());

        ensureCandidateMap();
        // The timer is created only when none exists, so the 100 ms window counts from the first
        // queued candidate and later arrivals do not extend it.
        ensureTimer();
        pendingCandidates.put(candidate.getSecuredObject().getId(), candidate);
    }

    static synchronized void removeCandidate(PrioritizedSecuredObject candidate) {
        ensureCandidateMap();

        pendingCandidates.remove(candidate.getSecuredObject().getId());
        // Once the map is empty the timer is cancelled too, so no task runs without candidates.
        if (pendingCandidates.size() == 0) {
            // no other candidates -> clear all other scan found maps
            clearCandidates();
        }
    }

    private static void ensureCandidateMap() {
        if (pendingCandidates == null) {
            pendingCandidates = new ConcurrentHashMap<>();
        }
    }

    private static void ensureTimer() {
        if (commandTimer == null) {
            commandTimer = new Timer();
            commandTimer.schedule(new BestResultTask(), 100);
        }
    }

    /**
     * Runs once, 100 ms after the first queued candidate. It takes the maximum candidate if the
     * app is still in the foreground, always clears the map and the timer, then starts it.
     * Exceptions, such as Collections.max on an empty map, are logged.
     */
    private static class BestResultTask extends TimerTask {

        @Override
        public void run() {
            // May be null; the task then only clears the candidates.
            OnTouchManager sdkController = AbstractOnTouchManager.currentInstance();
            PrioritizedSecuredObject candidate = null;

            synchronized (OnTouchReceiver.class) {
                if (sdkController != null && !sdkController.isInBackground()) {
                    try {
                        candidate = Collections.max(pendingCandidates.values());
                    } catch (Exception e) {
                        LOG.error("failed to select ontouch candidate", e);
                    }
                }

                clearCandidates();
            }

            // Execution starts outside the lock, so scan handling on other threads is not blocked
            // while it starts.
            if (candidate != null) {
                try {
                    LOG.debug("executing command for scan result");
                    sdkController.startOnTouchExecution(candidate, "btlespp");
                } catch (Exception e) {
                    LOG.error("failed to start ontouch execution", e);
                }
            }
        }
    }

    /**
     * Cancelling and nulling the timer lets the next queued candidate open a new 100 ms window.
     */
    private static synchronized void clearCandidates() {
        ensureCandidateMap();
        pendingCandidates.clear();

        if (commandTimer != null) {
            commandTimer.cancel();
            commandTimer = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("android.bluetooth.le.extra.ERROR_CODE")) {
            LOG.trace("received error code " + intent.getIntExtra("android.bluetooth.le.extra.ERROR_CODE", 0));
        }

        String action = intent.getAction();

        if (!"net.solmedex.ontouch.action.DEVICE_FOUND".equals(action)) {
            LOG.debug("received intent " + intent);
        }

        try {
            OnTouchManager controller = AbstractOnTouchManager.getInstance(context);

            boolean useScreenIntents = true;

            // From API 26 screen on/off broadcasts are not turned into display events.
            if (Build.VERSION.SDK_INT >= 26) {
                useScreenIntents = false;
            }

            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                LOG.info("received BLE disconnection event");
                // The time is recorded so DEVICE_FOUND broadcasts in the next second are ignored.
                lastDisconnectTime = System.currentTimeMillis();
            } else if (useScreenIntents && Intent.ACTION_SCREEN_ON.equals(action)) {
                controller.handleEvent(OnTouchManager.ManagerEvent.DISPLAY_ON);
            } else if (useScreenIntents && Intent.ACTION_SCREEN_OFF.equals(action)) {
                controller.handleEvent(OnTouchManager.ManagerEvent.DISPLAY_OFF);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

                // Only the ON and TURNING_OFF states are acted on, and a repeat of the last
                // handled state is ignored, so each switch sends one manager event.
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_OFF) {
                    if (state == bluetoothState) {
                        LOG.debug(" Bluetooth state did not change -> ignoring it");
                        return;
                    }

                    bluetoothState = state;
                    LOG.debug("Bluetooth state is now "+bluetoothState);

                    // use state to determine what has happened
                    if (state == BluetoothAdapter.STATE_ON) {
                        LOG.info("Bluetooth is on");
                        controller.handleEvent(OnTouchManager.ManagerEvent.BLUETOOTH_ON);
                    } else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                        LOG.info("Bluetooth was turned off");
                        controller.handleEvent(OnTouchManager.ManagerEvent.BLUETOOTH_OFF);
                    }

                    // Runs after either handled state change.
                    SdkUtils.clearBluetoothCache();
                } else {
                    LOG.debug("we only handle ON and OFF states, no transitions -> ignoring it");
                }
            } else if ("net.solmedex.ontouch.action.DEVICE_FOUND".equals(action)) {
                // Example: a disconnect at 10,000 ms drops found events until 11,000 ms.
                if (System.currentTimeMillis() - lastDisconnectTime < 1000) {
                    LOG.debug("last disconnect was less than 1s ago, ignore event");
                    return;
                }

                if (controller.isCommandExecuting()) {
                    LOG.debug("ignoring newly found devices as there's a command execution going on");
                    return;
                }

                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Object scanResult = bundle.get("android.bluetooth.le.extra.LIST_SCAN_RESULT");
                    if (scanResult instanceof ArrayList) {
                        @SuppressWarnings("unchecked")
                        final ArrayList<ScanResult> entries =
                                (ArrayList<ScanResult>) scanResult;

                        // The results are handled synchronously before finish is called.
                        final BroadcastReceiver.PendingResult result = goAsync();

                        handleScanResults(context, entries, controller);

                        result.finish();

                    } else {
                        LOG.debug("no ArrayList but " + scanResult);
                    }
                } else {
                    LOG.debug("no extras");
                }
            } else {
                LOG.debug("can't handle action " + action);
            }
        } catch (Exception e) {
            LOG.error("failed to handle intent", e);
        }
    }
}
