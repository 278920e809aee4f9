/*
 * Drives scanning on Oreo and newer. START requests DEVICE_SCAN, and the app-state events request
 * it only when they flip the inherited isInBackground flag, which APP_IN_FOREGROUND sets and
 * APP_IN_BACKGROUND clears. Before initialization the flag still changes, but no mode is
 * requested. Other events go to the superclass.
 */
package net.solmedex.sdk.ontouch;

import android.content.Context;

import net.solmedex.Logger;
import net.solmedex.LoggerFactory;

/**
 * ON TOUCH manager for Oreo and newer devices.
 */
public class ModernOnTouchManager extends AbstractOnTouchManager {

    private static final Logger modernLog = LoggerFactory.getLogger(ModernOnTouchManager.class);

    ModernOnTouchManager(Context context) {
        super(context);
    }

    /**
     * handle the app moving to background and restart the device scan if the state changed.
     */
    private void onAppBackground() {
        boolean change = false;
        // A repeated APP_IN_BACKGROUND finds the flag already clear and requests nothing.
        if (isInBackground()) {
            setInBackground(false);
            change = true;
            modernLog.debug("switched to background!");
        }
        if (isNotInitialized()) {
            return;
        }
        if (change) {
            requestMode(OperationMode.DEVICE_SCAN);
        }
    }

    /**
     * handle the app moving to foreground and restart the device scan if the state changed.
     */
    private void onAppForeground() {
        boolean change = false;
        if (!isInBackground()) {
            setInBackground(true);
            change = true;
            modernLog.debug("switched to foreground!");
        }
        // The flag is updated before this check, so a scan started later uses the new mode even if
        // this event arrived before initialization.
        if (isNotInitialized()) {
            modernLog.debug("not initialized!");
            return;
        }
        if (change) {
            requestMode(OperationMode.DEVICE_SCAN);
        }
    }

    private void onAppStart() {
        if (isNotInitialized()) {
            modernLog.debug("not initialized!");
            return;
        }
        modernLog.debug("app start called");
        requestMode(OperationMode.DEVICE_SCAN);
    }

    @Override
    public void handleEvent(ManagerEvent event) {
        switch(event) {
            case START:
                onAppStart();
                break;
            case APP_IN_FOREGROUND:
                onAppForeground();
                break;
            case APP_IN_BACKGROUND:
                onAppBackground();
                break;
            default:
                super.handleEvent(event);
        }
    }

    @Override
    protected ScanMode getAllowedScanMode() {
        // A set flag (after APP_IN_FOREGROUND) gives HIGH_SPEED, which startScanning sends to the
        // scan callback; a clear flag gives LOW_POWER, which goes through the pending intent.
        ScanMode value = isInBackground() ? ScanMode.HIGH_SPEED : ScanMode.LOW_POWER;
        modernLog.debug(this + " allowed scan mode: appInForeground=" + isInBackground());
        return value;
    }

    @Override
    protected boolean isScanActive() {
        // Returning true keeps startScanning from incrementing scanSource, so restarts reuse the
        // same pending-intent request code.
        return true;
    }
}
