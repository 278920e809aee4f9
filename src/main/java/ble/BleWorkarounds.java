/*
 * Wraps a GattConnection in a BleConnection that forwards calls but adds two workarounds. On
 * connect, GATT statuses 2, 3 and 6 are turned into a BleInconsistencyException. When a write
 * finds a reconnected link silent, diagnostics run once. For a service whose UUID starts with
 * legacyUuidPrefix, they discover the RX characteristic and may write one byte to it, then
 * classify any error by status before the real write goes out. Per-connection counters, shared by
 * connect, write and onNotification, drive that decision.
 */
package ble;

import com.zallevo.mobile.concurrent.AsyncException;

import app.log.LogFacade;

import java.util.Map;
import java.util.concurrent.CancellationException;

import config.ServiceSpec;

import tasks.Async;
import tasks.CancellationToken;
import tasks.Task2;

import net.dalsalix.mc.ble.BleGattException;
import net.dalsalix.mc.ble.BleInconsistencyException;

import functional.Observable;
import functional.Cancelable2;

import analytics.AnalyticsTracker;

/**
 * This class contains workarounds for the Android BLE stack as well as known device-specific quirks
 * that will help to work around reliability issues.
 */
public class BleWorkarounds {

    private static String logTag = BleWorkarounds.class.getSimpleName();
    /**
     * Lower-case service UUID prefix; only services starting with it get the RX write in
     * buildDiagnostics.
     */
    private static String legacyUuidPrefix = "6e65742e-7470-";

    private static Task2<Void> writeAfterDiagnostics(GattConnection connection, byte[] value, CancellationToken cancellationToken, Void v) {
        return connection.write(value, cancellationToken);
    }

    private static Task2<Void> connectDelegate(GattConnection connection, CancellationToken cancellationToken) {
        return connection.connect(cancellationToken);
    }

    /**
     * Decorates a BleConnection with known Bluetooth workarounds.
     *
     * @param connection Existing BLE GATT connection instance to be decorated/wrapped.
     * @return Decorated/wrapped BLE connection with workarounds.
     */
    public static BleConnection withWorkarounds(
            GattConnection connection, AnalyticsTracker tracker
    ) {
        return new BleConnection() {

            // connectCount persists across connects. The other counters and diagnosticsStarted
            // reset on each connect, so diagnostics can run once per connection.
            private int connectCount = 0;
            private int writeCount;
            private int notifyCount;
            private long firstWriteTime;
            private boolean diagnosticsStarted;
            private Cancelable2 subscription;

            @Override
            public Task2<Void> connect(CancellationToken cancellationToken) {
                connectCount++;
                writeCount = 0;
                firstWriteTime = 0;
                notifyCount = 0;
                diagnosticsStarted = false;

                // recoverValue runs only when connect fails and always throws, so the error still
                // reaches the caller, possibly rewrapped.
                return Async.unwrapTask(() -> connectDelegate(connection, cancellationToken))
                        .map(v -> subscribeNotifications(connection, v))
                        .recoverValue(e -> rethrowConnectionError(e));
            }

            private Void subscribeNotifications(GattConnection connection, Void v) {
                // The old subscription is closed first, so repeated connects do not stack
                // listeners that would count each notification more than once.
                if (subscription != null) {
                    subscription.close();
                    subscription = null;
                }

                subscription = connection.notifications().subscribe(this::onNotification);
                return null;
            }

            // Statuses 2, 3 and 6 become a BleInconsistencyException wrapping the original; any
            // other error, GATT or not, is rethrown as is.
            private static Void rethrowConnectionError(AsyncException e) throws BleInconsistencyException, AsyncException {
                Exception gattException = e.getRootCause();

                if (gattException instanceof BleGattException) {
                    int status = ((BleGattException) gattException).getGattStatus();
                    if (status == 0x02 || status == 0x03 || status == 0x06) {
                        throw new BleInconsistencyException("Received unlikely error code " + status + " during connection establishment.", e);
                    }
                }

                throw e;
            }

            private void onNotification(byte[] value) {
                notifyCount++;
            }

            private Task2<Void> startDiagnostics() {
                return buildDiagnostics();
            }

            @Override
            public Task2<Void> disconnect() {
                // Notification counting stops before the call is delegated; a later connect
                // subscribes again.
                if (subscription != null) {
                    subscription.close();
                    subscription = null;
                }

                return connection.disconnect();
            }

            @Override
            public Task2<Void> write(byte[] value, CancellationToken cancellationToken) {
                // Example: on the second connect, writes at 0, 500 and 1200 ms with no
                // notification pass every test at the third write (count 3, 1200 > 1000 ms).
                // Diagnostics run first and that write follows; a fourth write goes straight
                // through.
                long writeStartTime = System.currentTimeMillis();
                if (firstWriteTime == 0) {
                    firstWriteTime = writeStartTime;
                }
                writeCount++;

                // Run the diagnostics once if a reconnected device sent no notification after several writes.
                if (connectCount > 1
                        && writeCount >= 3
                        && notifyCount == 0
                        && (writeStartTime - firstWriteTime) > 1000
                        && !diagnosticsStarted) {
                    // Set before diagnostics start, so a write issued meanwhile goes straight to
                    // the connection.
                    diagnosticsStarted = true;

                    // A BleInconsistencyException from diagnostics fails this task and skips the
                    // write. Other diagnostic errors are absorbed, and the write then proceeds.
                    return Async.unwrapTask(this::startDiagnostics)
                            .flatMap(v -> writeAfterDiagnostics(connection, value, cancellationToken, v));
                } else {
                    return connection.write(value, cancellationToken);
                }
            }

            @Override
            public Observable<Void> disconnectEvents() {
                return connection.disconnectEvents();
            }

            @Override
            public Observable<byte[]> notifications() {
                return connection.notifications();
            }

            @Override
            public int getMtu() {
                return connection.getMtu();
            }

            // A missing service spec, a non-matching prefix or no such service on the device each
            // end diagnostics with success and no write.
            private Task2<Void> buildDiagnostics() {
                BleGatt device = connection.getDevice();
                ServiceSpec service = connection.getService();

                if (service == null) {
                    return Async.completedVoid();
                }

                if (!service.getServiceUuid().toLowerCase().startsWith(legacyUuidPrefix)) {
                    return Async.completedVoid();
                }

                ServiceCharacteristics characteristics = device.getService(service.getServiceUuid());

                if (characteristics == null) {
                    return Async.completedVoid();
                }

                // Discovery asks only for the RX characteristic. Success of the whole chain is
                // logged as unexpected, and errors go to logDiagnosticError.
                return Async.unwrapTask(() -> discoverCharacteristic(characteristics, service))
                        .flatMap(characteristicsByUuid -> patchLegacyDevice(service, device, characteristicsByUuid))
                        .map(v -> logNoError(v))
                        .recoverValue(e -> logDiagnosticError(tracker, e));
            }

            private static Task2<Map<String, Characteristic>> discoverCharacteristic(ServiceCharacteristics characteristics, ServiceSpec service) {
                return characteristics.discoverCharacteristics(new String[]{service.getRxCharacteristicUuid()});
            }

            // Returns at once unless the RX characteristic exists and bit 0x8 of its properties is
            // set. In that case it writes one zero byte with response and returns that write's
            // task.
            private static Task2<Void> patchLegacyDevice(ServiceSpec service, BleGatt device, Map<String, Characteristic> by) {
                Characteristic rightChar = by.get(service.getRxCharacteristicUuid());

                if (rightChar == null) {
                    return Async.completedVoid();
                }

                if ((rightChar.getProperties() & 0x8) == 0) {
                    return Async.completedVoid();
                }

                LogFacade.info(logTag, "Detected legacy BLE device with connection issues. Trying to write RX characteristic.");
                rightChar.setWriteWithResponse(true);
                rightChar.setValue(new byte[1]);
                return device.writeCharacteristic(rightChar);
            }

            private static Void logNoError(Void v) {
                LogFacade.warn(logTag, "Received no error when trying to diagnose BLE connection issues, which is unexpected. Ignoring.");
                return null;
            }

            // Sorts diagnostic errors by GATT status: 3 is rethrown as a
            // BleInconsistencyException, and 1 and 0x85 are only logged. Any other status is
            // logged and reported as a warning. Non-GATT errors are logged and reported as errors
            // unless their root cause is a CancellationException. Returning null lets the
            // following write go ahead.
            private static Void logDiagnosticError(AnalyticsTracker tracker, AsyncException e) throws BleInconsistencyException {
                Exception gattException = e.getRootCause();

                if (gattException instanceof BleGattException) {
                    int status = ((BleGattException) gattException).getGattStatus();

                    String message;

                    switch (status) {
                        case 0x03:
                            throw new BleInconsistencyException("Something's wrong with the underlying Bluetooth stack. We received the unlikely error code " + status + " during extended connection diagnostics.", e);

                        case 0x01:
                            LogFacade.info(logTag, "Received error code " + status + " when trying to diagnose BLE connection issues. Ignoring.");
                            break;

                        case 0x85:
                            message = "Received generic error code " + status + " when trying to diagnose BLE connection issues. Ignoring.";
                            LogFacade.warn(logTag, message);
                            break;

                        default:
                            // In these cases we don't want to ignore the error silently, so we report it as well.
                            message = "Received unexpected error code " + status + " when trying to diagnose BLE connection issues. Ignoring.";
                            if (tracker != null) tracker.reportWarning(logTag + ": " + message, null);
                            LogFacade.warn(logTag, message);
                    }
                } else {
                    String message = "Received unexpected exception when trying to diagnose BLE connection issues. Ignoring.";
                    if (tracker != null && !(e.getRootCause() instanceof CancellationException)) {
                        tracker.reportError(logTag + ": " + message, e);
                    }
                    LogFacade.warnWithThrowable(logTag, message, e);
                }

                return null;
            }
        };
    }
}
