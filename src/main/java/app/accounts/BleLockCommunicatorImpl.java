/*
 * Runs a caller's command sequence against a Bluetooth lock found by its address, as the
 * LockCommunicator implementation. execute looks up the device, builds a layered CardSession over
 * it, and queues the work through a per-address ThrottledCall kept in a short-lived cache. Each
 * run connects with up to four attempts, sends an empty packet and reads the reply as the mobile
 * nonce, then hands a LockDevice to the caller's function. Afterwards the session is reset either
 * by finishSequence or, if cancellation stalls, by a forced close five seconds later. A shared Box
 * records which reset ran, so the other one reuses or skips it.
 */
package app.accounts;

import core.ConnectionFactory;

import com.zallevo.mobile.concurrent.AsyncException;

import app.log.Base64Utils;
import app.log.Box;
import app.log.ConnectionUtils;
import app.log.ExpiringCache;
import app.log.LockConnectionUtils;
import app.log.LogFacade;

import ble.BleConnection;
import ble.BleDeviceManager;
import ble.BleGatt;
import ble.BleTransport;
import ble.BleWorkarounds;
import ble.GattConnection;
import ble.LengthPrefixedChannel;

import async.Schedulers;
import async.ThrottledCall;

import card.channel.CardSession;

import connection.IdentifiedConnection;

import protocol.TransportChannel;

import java.io.IOException;
import java.util.concurrent.Executors;

import locks.BleSettings;
import locks.LockCommunicator;

import device.LockDevice;

import functional.Function;

import tasks.Async;
import tasks.CancellationRegistration;
import tasks.CancellationToken;
import tasks.LoopControl;
import tasks.Scheduler;
import tasks.Task2;

import net.dalsalix.mc.ble.BleInconsistencyException;

import analytics.AnalyticsTracker;

public class BleLockCommunicatorImpl implements LockCommunicator {

    /**
     * Read each time a session is built, so changing it affects only sessions created afterwards;
     * when true, a logging layer is added to the session.
     */
    public static boolean tracingEnabled = false;
    private static final String logTag = BleLockCommunicatorImpl.class.getSimpleName();
    private final ConnectionFactory connectionFactory;
    private final BleDeviceManager lockStore;
    private final BleSettings bleSettings;
    private final AnalyticsTracker errorReporter;
    /**
     * Holds one LockEntry per Bluetooth address with a 250 ms expiry; connectWithRetries expires
     * the entry before connecting and finishSequence touches it afterwards.
     */
    private final ExpiringCache<String, LockEntry> connectionEntries;

    /**
     * One thread runs all work given to this scheduler; createConnection adds it as the outermost
     * layer of every session.
     */
    private final Scheduler bleExecutor =
            Schedulers.fromExecutor(Executors.newSingleThreadExecutor(BleLockCommunicatorImpl::newBleThread));

    /**
     * Per-address holder for the ThrottledCall that execute queues each run through, so runs for
     * the same lock share one throttle while the entry stays cached.
     */
    private static class LockEntry {

        private final ThrottledCall throttle;

        public LockEntry(ThrottledCall throttle) {
            this.throttle = throttle;
        }

        public ThrottledCall getThrottle() {
            return throttle;
        }
    }

    public BleLockCommunicatorImpl(ConnectionFactory connectionFactory,
                                   BleDeviceManager ble,
                                   BleSettings bleSettings,
                                   AnalyticsTracker errorReporter) {
        this.connectionFactory = connectionFactory;
        this.lockStore = ble;
        this.bleSettings = bleSettings;
        this.errorReporter = errorReporter;
        this.connectionEntries = new ExpiringCache<>(250L);
    }

    @Override
    public <TOut> Task2<TOut> execute(String bluetoothAddress,
                                      String lockId,
                                      Function<LockDevice, Task2<TOut>, RuntimeException> runSequence,
                                      CancellationToken cancellationToken) {
        // A null or empty address gives a failed task rather than an exception.
        if(bluetoothAddress == null || bluetoothAddress.equals("")) {
            return Async.fromException(new IllegalStateException("bluetoothAddress is required"));
        }

        BleGatt gatt = lockStore.getDevice(bluetoothAddress);
        CardSession cardSession = createConnection(gatt);
        // createConnection returns null only when the device manager has no device for the
        // address; this case throws directly instead of returning a failed task.
        if(cardSession == null) {
            throw new IllegalStateException("lock not found");
        }

        String key = bluetoothAddress;
        LockEntry lockEntry = connectionEntries.get(key);
        // A cached entry is reused; otherwise a new throttle with a 250 ms interval is made. The
        // put runs either way and stores the entry under the address again.
        if(lockEntry == null) {
            ThrottledCall tickCall = new ThrottledCall(250L, 0);
            lockEntry = new LockEntry(tickCall);
        }
        connectionEntries.put(key, lockEntry);

        // Both boxes are shared by the steps below: connectionStarted is set once connecting
        // succeeds, and runCardSequence holds the reset task from whichever of finishSequence or
        // the forced close runs first.
        final Box<Long> connectionStarted = new Box<>(0L);
        final Box<Task2<Void>> runCardSequence = new Box<>();

        // Steps in order: connect with retries, record the start time, run the handshake and the
        // caller's sequence, always finish by resetting the session, then report a Bluetooth stack
        // inconsistency before the failure is rethrown.
        return lockEntry.getThrottle().call(
                () -> Async.unwrapTask(() -> connectWithRetries(key, cardSession, cancellationToken))
                        .map(v -> markStartTime(connectionStarted, v))
                        .flatMap((connected) -> runSequenceWithConnection(cancellationToken, runCardSequence, cardSession, lockId, runSequence, connected))
                        .ensure(() -> finishSequence(key, connectionStarted, runCardSequence, cardSession))
                        .recoverValue((e) -> handleSessionFailure(e)),
                cancellationToken);
    }

    private static Thread newBleThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "Acme BLE");
        thread.setPriority(Thread.MAX_PRIORITY);
        return thread;
    }

    private CardSession createConnection(BleGatt gatt) {
        if(gatt == null) {
            return null;
        }

        // Layers are added from the inside out, so later wrappers see each call first: GATT
        // connection with workarounds, BLE transport, length-prefixed framing, optional logging,
        // keep-alive, and last the executor.
        BleConnection bleConnection = BleWorkarounds.withWorkarounds(new GattConnection(gatt, bleSettings), errorReporter);

        CardSession cardSession = new LengthPrefixedChannel(new BleTransport(bleConnection, 34));

        if(tracingEnabled) {
            cardSession = ConnectionUtils.withLogging(cardSession);
        }

        cardSession = LockConnectionUtils.wrapWithDefaultKeepAlive(cardSession);

        cardSession = ConnectionUtils.withExecutor(bleExecutor, cardSession);
        return cardSession;
    }

    /**
     * Scheduled by scheduleForceClose; if finishSequence has already stored its reset task, the
     * box is non-null and nothing happens.
     */
    private void forceCloseIfCancelled(Box<Task2<Void>> runCardSequence, CardSession cardSession) {
        // Runs a while after cancellation was requested. If the session has not been closed by
        // then, it is reset here.
        if (runCardSequence.value == null) {
            LogFacade.info(logTag, "Cancellation timed out, so we force close the BLE connection.");
            runCardSequence.value = cardSession.reset();
        }
    }

    private void scheduleForceClose(Box<Task2<Void>> runCardSequence, CardSession cardSession) {
        // Registered on the cancellation token in runSequenceWithConnection; the check runs 5000
        // ms later on the scheduler that is current when cancellation fires.
        Schedulers.current().executeAfter(() -> forceCloseIfCancelled(runCardSequence, cardSession), 5000L);
    }

    /**
     * Opens the connection through selectApplet on the full session stack; connectWithRetries
     * calls this once per attempt.
     */
    private Task2<Void> connectDevice(CardSession cardSession, CancellationToken cancellationToken) {
        return cardSession.selectApplet(cancellationToken);
    }

    private Task2<Void> sendEmptyPacket(CardSession cardSession, CancellationToken cancellationToken) {
        return cardSession.send(new byte[0], cancellationToken);
    }

    /**
     * The Void argument only lets this be chained after sendEmptyPacket; the received bytes become
     * the mobile nonce in runCommandSequence.
     */
    private Task2<byte[]> readResponse(CardSession cardSession, CancellationToken cancellationToken, Void unused) {
        return cardSession.receive(cancellationToken);
    }

    private <TOut> Task2<TOut> runSequenceWithConnection(final CancellationToken cancellationToken,
                                                         final Box<Task2<Void>> runCardSequence,
                                                         final CardSession cardSession,
                                                         final String lockId,
                                                         final Function<LockDevice, Task2<TOut>, RuntimeException> runSequence,
                                                         final Object connected) {
        // Cancelling during the handshake or the caller's sequence schedules a forced close; the
        // registration is closed on completion, so a later cancellation no longer triggers one.
        CancellationRegistration registration =
                cancellationToken.register(() -> scheduleForceClose(runCardSequence, cardSession));

        // An empty packet is sent first and the lock's reply is taken as the mobile nonce before
        // the caller's sequence runs.
        return Async.unwrapTask(() -> sendEmptyPacket(cardSession, cancellationToken))
                .flatMap((r) -> readResponse(cardSession, cancellationToken,(Void) r))
                .flatMap((mobileNonce) -> runCommandSequence(cardSession, lockId, runSequence, mobileNonce))
                .onCompletion(() -> registration.close());
    }

    private Task2<Void> connectWithRetries(final String key, final CardSession cardSession, CancellationToken cancellationToken) {

        // BLE connections can be flaky, so connecting is attempted up to four times. The delay
        // before each retry is twice the previous one.
        connectionEntries.expire(key);

        final int maxAttempts = 4;
        // Starts at 250 and is doubled after each failed attempt, so the waits before retries are
        // 500, 1000 and 2000 ms. A successful attempt sets it to null, which ends the loop.
        Box<Integer> retryIntervalMs = new Box<>(250);

        return Async.repeat(4, (retryCount) ->
                Async.unwrapTask(() -> connectDevice(cardSession, cancellationToken))
                        .map((v) -> {
                            LogFacade.debug(logTag, "connection succeeded on attempt " + retryCount);
                            retryIntervalMs.value = null;
                            return null;
                        })
                        .recoverValue((e) -> {
                            // Cancellation, a Bluetooth stack inconsistency, or a failure once
                            // retryCount reaches 3 rethrows the error and ends the loop; any other
                            // failure is swallowed so the loop waits and tries again.
                            if (cancellationToken.isCancellationRequested()) {
                                throw e;
                            } else if (e.getRootCause() instanceof BleInconsistencyException) {
                                // No use to retry in this case
                                throw e;
                            } else if (retryCount >= maxAttempts - 1) {
                                LogFacade.info(logTag, "failed to establish BLE connection - giving up");
                                throw e;
                            } else {
                                LogFacade.info(logTag, "failed to establish BLE connection - retrying");
                            }

                            retryIntervalMs.value = retryIntervalMs.value * 2;
                            return null;
                        })
                        .flatMap((v) -> {
                            Integer retryMS = retryIntervalMs.value;
                            // Null means the attempt succeeded, so the loop breaks; otherwise it
                            // waits the doubled interval with a cancellable delay before
                            // continuing.
                            if (retryMS == null) {
                                return Async.fromValue(LoopControl.Break);
                            }

                            return Async.delayCancellable(retryMS, cancellationToken).withValue(LoopControl.Continue);
                        }));
    }

    private <TOut> Task2<TOut> runCommandSequence(CardSession cardSession, String lockId, Function<LockDevice, Task2<TOut>, RuntimeException> runSequence, byte[] mobileNonce) {
        // The guard wraps the session given to LockDevice, so its send and receive fail with
        // IOException until selectApplet is called on the guard, while the session beneath it
        // stays connected.
        cardSession = wrapConnectionGuard(cardSession);
        IdentifiedConnection connection = ConnectionUtils.withId(cardSession, 598);

        LockDevice request = new LockDevice(connectionFactory, connection, TransportChannel.BLE);
        request.setMobileNonce(mobileNonce);

        // Abort if the connected lock does not report the expected id.
        if(lockId != null) {
            // Skipped when lockId is null. The reported id is read from the handshake of the newly
            // built LockDevice.
            byte[] reportedId = request.getHandshake().getLockInfo().getLockId();
            String encodedId = Base64Utils.encode(reportedId);

            // The reported id is Base64-encoded and compared as a string; on mismatch the result
            // is a completed task with a null value and runSequence is never called.
            if (!lockId.equals(encodedId)) {
                return Async.fromValue(null);
            }
        }

        return runSequence.invoke(request);
    }

    /**
     * Runs whether the sequence succeeded or failed. It touches the cache entry, logs the time
     * since markStartTime and resets the session unless the forced close already did, returning
     * that reset task either way.
     */
    private Task2<Void> finishSequence(String key, Box<Long> start, Box<Task2<Void>> task, CardSession cardSession) {
        connectionEntries.touch(key);
        long elapsedMillis = System.currentTimeMillis() - start.value;
        LogFacade.debug(logTag, "BLE communication sequence w/o connect took " + (elapsedMillis / 1000.0) + " ms.");
        Task2 sequence = task.value;
        if(sequence == null) {
            task.value = cardSession.reset();
        }
        return task.value;
    }

    /**
     * Only reports; the exception is always rethrown, so the task still fails after the report.
     */
    private <TOut> TOut handleSessionFailure(AsyncException e) throws AsyncException {
        Exception rootCause = e.getRootCause();
        if (rootCause instanceof BleInconsistencyException) {
            LogFacade.warnWithThrowable(logTag, "Bluetooth stack inconsistency detected. Ask user to restart device?", rootCause);
            if (errorReporter != null) {
                errorReporter.reportException("Bluetooth stack inconsistency detected. Ask user to restart device?", rootCause);
            }
        }

        throw e;
    }

    /**
     * Runs after connecting, so the time logged by finishSequence leaves out the connection
     * attempts.
     */
    private Object markStartTime(Box<Long> start, Void v) {
        start.value = System.currentTimeMillis();
        return null;
    }

    private static CardSession wrapConnectionGuard(final CardSession cardSession) {

        // Connect and reset only toggle a flag; the wrapped session itself stays open.
        return new CardSession() {

            // Starts false and each guard has its own flag; a second selectApplet without a reset
            // in between fails with "Already connected."
            private boolean connected = false;

            @Override
            public Task2<Void> selectApplet(CancellationToken token) {
                if(connected) {
                    return Async.fromException(new IOException("Already connected."));
                }
                connected = true;
                return Async.completedVoid();
            }

            @Override
            public Task2<Void> reset() {
                connected = false;
                return Async.completedVoid();
            }

            @Override
            public Task2<Void> send(byte[] bytes, CancellationToken cancellationToken) {
                if(!connected) {
                    return Async.fromException(new IOException("Not connected."));
                }
                return cardSession.send(bytes, cancellationToken);
            }

            @Override
            public Task2<byte[]> receive(CancellationToken cancellationToken) {
                if(!connected) {
                    return Async.fromException(new IOException("Not connected."));
                }
                return cardSession.receive(cancellationToken);
            }
        };
    }
}
