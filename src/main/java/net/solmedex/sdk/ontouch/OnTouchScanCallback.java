/*
 * Receives BLE scanner callbacks and routes single and batched results to
 * OnTouchReceiver.handleScanResults, the same path the DEVICE_FOUND broadcast takes, with the
 * manager and context given at construction. Scan failures are only logged.
 */
package net.solmedex.sdk.ontouch;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import net.solmedex.Logger;
import net.solmedex.LoggerFactory;

import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class OnTouchScanCallback extends ScanCallback {
    private static final Logger LOG = LoggerFactory.getLogger(OnTouchScanCallback.class);

    private OnTouchManager controller;
    private Context context;

    public OnTouchScanCallback(OnTouchManager controller, Context context) {
        this.controller = controller;
        this.context = context;
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        // The batch is passed on as it is; the age and throttle filtering happens in the receiver.
        OnTouchReceiver.handleScanResults(context, results, controller);
    }

    @Override
    public void onScanFailed(int errorCode) {
        // Each failure code is only traced here. No scan is retried.
        switch (errorCode) {
            case 1:
                LOG.trace("Fails to start scan as BLE scan with the same settings is already started by the app.");
                break;
            case 2:
                LOG.trace("Fails to start scan as app cannot be registered.");
                break;
            case 4:
                LOG.trace("Fails to start power optimized scan as this feature is not supported.");
                break;
            case 3:
                LOG.trace("Fails to start scan due an internal error");
                break;
            default:
                LOG.trace("scan failed with error " + errorCode);
                break;
        }
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        // A single result is wrapped in a one-element list so it goes through the same batch path.
        OnTouchReceiver.handleScanResults(context, Collections.singletonList(result), controller);
    }
}
