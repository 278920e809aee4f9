/*
 * Drives scanning on versions below Oreo through OnTouchLegacyService. START, DISPLAY_ON and the
 * app-state events enable and start that service and request DEVICE_SCAN, while DISPLAY_OFF
 * requests IDLE. getAllowedScanMode picks OFF with the screen off, HIGH_SPEED while the inherited
 * isInBackground flag is set, and LOW_POWER otherwise. Events not handled here go to the
 * superclass.
 */
package net.solmedex.sdk.ontouch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import net.solmedex.Logger;
import net.solmedex.LoggerFactory;

/**
 * ON TOUCH manager for pre oreo devices. Scans in the background can be done for android Oreo only.
 */
public class LegacyOnTouchManager extends AbstractOnTouchManager {

    private static final Logger legacyLog = LoggerFactory.getLogger(LegacyOnTouchManager.class);

    LegacyOnTouchManager(Context context) {
        super(context);
    }

    /**
     * handle the start event. The legacy service is started if the screen is on.
     */
    private void handleStart() {
        setInBackground(true);
        // On START the service only starts if the screen is on; otherwise a later DISPLAY_ON
        // starts it.
        if (isScreenOn()) {
            startLegacyService();
        }
    }

    private boolean isScreenOn() {
        PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as screen on, so scanning is not blocked.
        return pm == null || pm.isInteractive();
    }

    /**
     * stop scanning while the display is off.
     */
    private void enterIdle() {
        requestMode(OperationMode.IDLE);
    }

    private void resumeScanning() {
        startLegacyService();
    }

    /**
     * enable and start the legacy scan service.
     */
    private void startLegacyService() {
        ComponentName component = new ComponentName(appContext.getApplicationContext(), OnTouchLegacyService.class);
        // The component is enabled before startService so that it can be started; DONT_KILL_APP
        // keeps the app process running through the change.
        appContext.getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        appContext.getApplicationContext().startService(new Intent(appContext.getApplicationContext(), OnTouchLegacyService.class));
        requestMode(OperationMode.DEVICE_SCAN);
    }

    @Override
    public void handleEvent(ManagerEvent event) {
        // Every event that sets change ends in resumeScanning, which starts the service again and
        // requests DEVICE_SCAN.
        boolean change = false;
        switch (event) {
            case START:
                handleStart();
                break;

            case DISPLAY_OFF:
                enterIdle();
                break;
            case DISPLAY_ON:
                change = true;
                break;
            case APP_IN_FOREGROUND:
                setInBackground(true);
                change = true;
                break;
            case APP_IN_BACKGROUND:
                setInBackground(false);
                change = true;
                break;
            default:
                super.handleEvent(event);
        }
        if (change) {
            resumeScanning();
        }
    }

    @Override
    protected ScanMode getAllowedScanMode() {
        legacyLog.debug("scan mode indications: screenOn=" + isScreenOn() + ", appInForeground=" + isInBackground());
        if (!isScreenOn()) {
            return ScanMode.OFF;
        } else if (isInBackground()) {
            return ScanMode.HIGH_SPEED;
        } else {
            return ScanMode.LOW_POWER;
        }
    }

    @Override
    protected boolean isScanActive() {
        // Returning false makes startScanning in AbstractOnTouchManager increment scanSource on
        // every start, so each scan gets a new pending-intent request code.
        return false;
    }
}
