/*
 * Wraps an Android BluetoothGatt connection in a task-based client. Each request stores a Deferred
 * in a single-slot PendingOperation and calls the matching BluetoothGatt method. The callback
 * later settles that Deferred with a value or a BleGattException. Every callback is handed to
 * callbackDispatcher, so slots, gatt and connectionState change on that scheduler. Only one
 * request per kind may be in flight, and requests start only while isReady holds. Connection-state
 * callbacks complete connect and disconnect and fail outstanding requests when the link drops;
 * states, characteristic changes and MTU changes are republished as observables.
 */
package ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.zallevo.mobile.concurrent.AsyncException;

import app.log.LogFacade;
import app.log.ObservableValue;

import async.Schedulers;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;

import reactive.Function;
import functional.Observable;

import tasks.Async;
import tasks.Deferred;
import tasks.Scheduler;
import tasks.Task2;

import net.dalsalix.mc.ble.BleGattException;
import net.dalsalix.mc.ble.ConnectionLostException;

@TargetApi(18)
public class AsyncBluetoothDeviceImpl implements GattClient {

    private static final String logTag = AsyncBluetoothDeviceImpl.class.getSimpleName();
    /**
     * When set, create wraps the client with AsyncDeviceFactory, connectGatt installs a
     * LoggingGattCallback around gattCallback, and the debug logs are written.
     */
    private static boolean verboseLogging;

    private final BluetoothManager bluetoothManager;
    private final BluetoothDevice device;

    /**
     * Scheduler on which gatt callbacks are replayed; it is captured at construction and captured
     * again on each connectGatt call.
     */
    private Scheduler callbackDispatcher;

    /**
     * Current Android client; null before connect and again after closeGatt or disconnectGatt.
     * Request callbacks whose gatt differs from this one are dropped.
     */
    private BluetoothGatt gatt;
    /**
     * Last state from onConnectionStateChange; -1 until the first callback arrives, and disconnect
     * treats -1 like STATE_DISCONNECTED.
     */
    private int connectionState = -1;
    /**
     * elapsedRealtime at the last connectGatt call, used by disconnect to hold back a close within
     * one second of it.
     */
    private long connectStartTime;

    private final PendingOperation<Void> connectOp = new PendingOperation<>();
    private final PendingOperation<Void> disconnectOp = new PendingOperation<>();
    private final PendingOperation<Integer> mtuOp = new PendingOperation<>();
    private final PendingOperation<Void> servicesOp = new PendingOperation<>();
    private final PendingOperation<BluetoothGattCharacteristic> characteristicReadOp = new PendingOperation<>();
    private final PendingOperation<Void> characteristicWriteOp = new PendingOperation<>();
    private final PendingOperation<BluetoothGattDescriptor> descriptorReadOp = new PendingOperation<>();
    private final PendingOperation<Void> descriptorWriteOp = new PendingOperation<>();
    /**
     * Fixed list of every slot, walked by cancelPendingOperations and connectGatt to fail or drop
     * outstanding requests together.
     */
    private final List<PendingOperation<?>> pendingOps = Arrays.asList(connectOp, disconnectOp, mtuOp, servicesOp, characteristicReadOp, characteristicWriteOp, descriptorReadOp, descriptorWriteOp);
    private final ObservableValue<BluetoothGattCharacteristic> characteristicChanges = new ObservableValue<>();
    private final ObservableValue<Integer> connectionStates = new ObservableValue<>();
    private final ObservableValue<Integer> mtuChanges = new ObservableValue<>();

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // The work moves onto callbackDispatcher before any field is touched, so it runs in
            // order with the rest of this class.
            callbackDispatcher.execute(() -> handleConnectionStateChange(newState, gatt));
        }

        private void handleConnectionStateChange(int newState, BluetoothGatt gatt) {
            // A callback from a gatt other than the current one counts only when no gatt is held:
            // the state is recorded and anything outstanding is failed. When a different gatt is
            // in place, the callback is only logged.
            if (AsyncBluetoothDeviceImpl.this.gatt != gatt) {
                if (AsyncBluetoothDeviceImpl.this.gatt == null) {
                    connectionState = newState;
                    LogFacade.info(logTag, "received onConnectionStateChange(newState:" + newState + ") while disconnected.");
                    cancelPendingOperations("illegal state - not conencted");
                } else {
                    LogFacade.warn(logTag, "GATT impl. changed.");
                }

                return;
            }

            // Recorded only for the current gatt (or with none), so a late callback of an older gatt
            // leaves the state that isReady reads.
            connectionState = newState;

            switch (newState) {
                case BluetoothGatt.STATE_CONNECTED: {
                    // The slot is cleared before the deferred is completed, so it is already empty
                    // when the result is delivered.
                    Deferred<Void> pendingConnect = connectOp.get();
                    connectOp.clear();
                    if (pendingConnect != null) {
                        pendingConnect.setValue(null);
                    }

                    break;
                }

                case BluetoothGatt.STATE_DISCONNECTED: {
                    // disconnectOp is taken out first, so cancelPendingOperations fails only the
                    // other requests; the disconnect itself then succeeds.
                    Deferred<Void> pendingDisconnect = disconnectOp.get();
                    disconnectOp.clear();
                    cancelPendingOperations("new state disconnected");
                    if (pendingDisconnect != null) {
                        pendingDisconnect.trySetValue(null);
                    }

                    break;
                }

                case BluetoothGatt.STATE_DISCONNECTING: {
                    // The disconnect deferred stays open through this state and is settled by the
                    // later STATE_DISCONNECTED callback.
                    Deferred<Void> pendingDisconnect = disconnectOp.get();
                    disconnectOp.clear();
                    cancelPendingOperations("new state disconnecting");
                    // Keep the pending disconnect operation after cancelling all others.
                    disconnectOp.set(pendingDisconnect);

                    break;
                }
            }

            // Reached only for callbacks of the current gatt; states without a case, such as
            // STATE_CONNECTING, come straight here.
            connectionStates.publish(newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            postCallback(gatt, status, null, servicesOp);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);

            postCallback(gatt, status, characteristic, characteristicReadOp);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);

            postCallback(gatt, status, null, characteristicWriteOp);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            // A new characteristic object carries the UUID, properties, permissions, value and
            // write type, so subscribers get their own instance rather than the one passed to the
            // callback.
            BluetoothGattCharacteristic copy = new BluetoothGattCharacteristic(characteristic.getUuid(), characteristic.getProperties(), characteristic.getPermissions());
            copy.setValue(characteristic.getValue());
            copy.setWriteType(characteristic.getWriteType());

            // isReady is read when the callback arrives, so notifications before connect completes
            // or during a disconnect are dropped.
            if (isReady()) {
                callbackDispatcher.execute(() -> notifyCharacteristicChanged(copy));
            }
        }

        private void notifyCharacteristicChanged(BluetoothGattCharacteristic copy) {
            characteristicChanges.publish(copy);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);

            postCallback(gatt, status, descriptor, descriptorReadOp);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);

            postCallback(gatt, status, null, descriptorWriteOp);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);

            // Completes a pending requestMtu. An MTU change with no request still reaches
            // mtuChanges, but completeOperation logs it as unexpected.
            postCallback(gatt, status, mtu, mtuOp);

            if (isReady()) {
                callbackDispatcher.execute(() -> handleMtuChanged(mtu));
            }
        }

        private void handleMtuChanged(int mtu) {
            mtuChanges.publish(mtu);
        }

        // Shared path for request callbacks: the status and value are carried to completeOperation
        // on callbackDispatcher.
        private <T> void postCallback(BluetoothGatt gatt, int status, T value, PendingOperation<T> operation) {
            callbackDispatcher.execute(() -> completeOperationUntyped(gatt, status, value, operation));
        }

        private void completeOperationUntyped(BluetoothGatt gatt, int status, Object value, PendingOperation operation) {
            completeOperation(gatt, status, value, operation);
        }

        // Nothing happens for a stale gatt, an empty slot is only logged, and a non-success status
        // fails the deferred with a BleGattException carrying that status. Example:
        // onCharacteristicWrite with status 0 completes characteristicWriteOp with null.
        private <T> void completeOperation(BluetoothGatt gatt, int status, T value, PendingOperation<T> operation) {
            if (AsyncBluetoothDeviceImpl.this.gatt != gatt) {
                LogFacade.warn(logTag, "GATT impl. changed in regular callback.");
                return;
            }

            Deferred<T> deferred = operation.get();
            // The slot is cleared before the deferred is settled, so the next request of this kind
            // can start as soon as the result is seen.
            operation.clear();

            if (deferred == null) {
                LogFacade.error(logTag, "Unexpected callback.");
                return;
            }

            if (status != BluetoothGatt.GATT_SUCCESS) {
                LogFacade.error(logTag, "Bluetooth operation failed with status " + status);
                deferred.trySetError(new BleGattException("Operation failed with status " + status, status));
                return;
            }

            deferred.trySetValue(value);
        }
    };

    /**
     * Only way to build an instance, since the constructor is private.
     */
    public static GattClient create(BluetoothManager bluetoothManager, BluetoothDevice bluetoothDevice) {
        GattClient client = new AsyncBluetoothDeviceImpl(bluetoothManager, bluetoothDevice);
        return verboseLogging ? AsyncDeviceFactory.wrap(client) : client;
    }

    private AsyncBluetoothDeviceImpl(BluetoothManager bluetoothManager, BluetoothDevice bluetoothDevice) {
        this.bluetoothManager = bluetoothManager;
        device = bluetoothDevice;
        callbackDispatcher = Schedulers.current();
    }

    /**
     * Fails every occupied slot with a ConnectionLostException naming the cause and empties it;
     * empty slots are skipped.
     */
    private void cancelPendingOperations(String cause) {
        for (PendingOperation<?> pending : pendingOps) {
            Deferred<?> deferred = pending.get();
            if (deferred != null) {
                pending.clear();
                deferred.trySetError(new ConnectionLostException("Cancelled by different operation (" + cause + ")."));
            }
        }
    }

    private Task2<Void> connectGatt(Context context) {
        Deferred<Void> pendingConnect = connectOp.get();

        // A held gatt or an open connect rejects the call, and the message says which of the two.
        if (gatt != null || pendingConnect != null) {
            return Async.fromException(pendingConnect == null
                    ? new IllegalStateException("Already connected.")
                    : new IllegalStateException("Connection pending."));
        }

        // Leftover requests are dropped without being completed, so their callers' tasks are not
        // settled here.
        for (PendingOperation<?> pending : pendingOps) {
            if (pending.get() != null) {
                LogFacade.warn(logTag, "Unexpected pending call when connecting.");
                pending.clear();
            }
        }

        Task2<Void> result;

        // If the system already reports the device as connected, the task completes at once and no
        // connect slot is set.
        if (getConnectionState() == BluetoothGatt.STATE_CONNECTED) {
            LogFacade.info(logTag, "Connecting to a BLE device that seems to be already connected.");
            result = Async.fromValue(null);
        } else {
            pendingConnect = new Deferred<>();
            connectOp.set(pendingConnect);
            result = pendingConnect.getTask();
        }

        callbackDispatcher = Schedulers.current();

        try {
            if (verboseLogging) {
                LogFacade.debug(logTag, "bleDevice.connectGatt");
            }
            // autoConnect is false, so the stack makes a direct connection attempt.
            gatt = device.connectGatt(context, false, verboseLogging ? new LoggingGattCallback(logTag, gattCallback) : gattCallback);

            connectStartTime = SystemClock.elapsedRealtime();

            return result;
        } catch (Exception e) {
            return Async.fromException(e);
        }
    }

    /**
     * Checks readiness and a free slot, then stores the deferred before starting so a fast
     * callback finds it. A thrown exception or a false return fails the task.
     */
    private <T> Task2<T> startOperation(Function<BluetoothGatt, Boolean, RuntimeException> startOperation, PendingOperation<T> pending) {
        if (!isReady()) {
            return Async.fromException(new IOException("not connected"));
        }

        if (pending.get() != null) {
            return Async.fromException(new IllegalStateException("another call is pending"));
        }

        Deferred<T> deferred = new Deferred<>();
        pending.set(deferred);

        boolean result;
        try {
            result = startOperation.invoke(gatt);
        } catch (Exception e) {
            // The slot is cleared only if it still holds this deferred, in case a callback already
            // took it.
            if (pending.get() == deferred) {
                pending.clear();
            }
            return Async.fromException(e);
        }

        if (!result) {
            if (pending.get() == deferred) {
                pending.clear();
            }
            return Async.fromException(new Exception("Couldn't start operation."));
        }

        return deferred.getTask();
    }

    private int getConnectionState() {
        return bluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
    }

    @Override
    public Task2<Void> connect(Context context) {
        // Example: connect called while a disconnect is pending waits until that disconnect
        // settles, with success or error, before connectGatt runs. With no disconnect pending, it
        // goes ahead at once.
        Deferred<Void> disconnect = disconnectOp.get();

        Task2<Void> connectStep = (disconnect == null ? Async.completedVoid() : disconnect.getTask())
                // Ignore errors when waiting for disconnect
                .recoverValue(AsyncBluetoothDeviceImpl::swallowError)
                // Instantiate fresh Gatt client and connect anew
                .flatMap(v -> reconnect(context, v));

        return connectStep;
    }

    private static Void swallowError(AsyncException ignored) {
        return null;
    }

    private Task2<Void> reconnect(Context context, Void v) {
        return connectGatt(context);
    }

    /**
     * Disconnects this Gatt client and closes it.
     *
     * @return task that will complete when disconnection has succeeded or failed
     */
    @Override
    public Task2<Void> disconnect() {
        // Outstanding requests fail first with ConnectionLostException, including a pending
        // connect or an earlier disconnect.
        cancelPendingOperations("user disconnects");

        BluetoothGatt localGatt = gatt;

        if (localGatt == null) {
            return Async.completedVoid();
        }

        // With no confirmed connection there is no disconnect callback to wait for, so after the
        // delay the gatt is disconnected and closed directly. Example: called 300 ms after
        // connectGatt, it waits 700 ms; after 1500 ms, delayFor gets -500 and completes at once.
        if (connectionState == BluetoothGatt.STATE_DISCONNECTED || connectionState == -1) {
            final long ONE_SEC_MS = 1000;
            long elapsedConnectMs = SystemClock.elapsedRealtime() - connectStartTime;

            // Wait until at least one second has passed since the connection attempt started.
            return Async.unwrapTask(() -> delayFor(ONE_SEC_MS - elapsedConnectMs))
                    .map(v -> disconnectGatt(localGatt, v));
        }

        // This deferred is settled by the STATE_DISCONNECTED callback or, if gatt.disconnect
        // throws, by that error.
        Deferred<Void> pendingDisconnect = new Deferred<>();

        Async.delay(10_000 /* 10 Seconds */)
                .map(v -> onDisconnectTimeout(pendingDisconnect, v))
                .dispose();

        disconnectOp.set(pendingDisconnect);

        if (verboseLogging) {
            LogFacade.debug(logTag, "gatt.disconnect()");
        }
        try {
            localGatt.disconnect();
        } catch (Exception e) {
            pendingDisconnect.trySetError(e);
        }

        // Whatever the outcome, the gatt is closed and the field cleared once the task completes.
        return pendingDisconnect.getTask().onCompletion(() -> closeGatt(localGatt));
    }

    /**
     * close and the field reset sit in finally, so the gatt is closed even when disconnect throws.
     */
    private Void disconnectGatt(BluetoothGatt gatt, Void v) {
        try {
            if (verboseLogging) {
                LogFacade.debug(logTag, "gatt.disconnect()");
            }
            gatt.disconnect();
        } finally {
            if (verboseLogging) {
                LogFacade.debug(logTag, "gatt.close()");
            }
            gatt.close();
            this.gatt = null;
        }

        return null;
    }

    private static Task2<Void> delayFor(long delay) {
        return delay > 0 ? Async.delay(delay) : Async.completedVoid();
    }

    /**
     * Fails the deferred and logs only if it was still open; once the disconnect has settled, this
     * does nothing.
     */
    private static Object onDisconnectTimeout(Deferred pendingDisconnect, Void ignored) {
        if (pendingDisconnect.trySetError(new CancellationException("disconnection timeout"))) {
            LogFacade.warn(logTag, "disconnection attempt timed out after " + 10_000 + " ms.");
        }

        return null;
    }

    private void closeGatt(BluetoothGatt localGatt) {
        if (verboseLogging) {
            LogFacade.debug(logTag, "gatt.close()");
        }
        localGatt.close();
        gatt = null;
    }

    @Override
    public BluetoothGatt getGatt() {
        return gatt;
    }

    @Override
    public Observable<BluetoothGattCharacteristic> getCharacteristicChanges() {
        return characteristicChanges.observe();
    }

    @Override
    public Observable<Integer> getConnectionStateChanges() {
        return connectionStates.observe();
    }

    @Override
    public Task2<Void> discoverServices() {
        return startOperation(AsyncBluetoothDeviceImpl::startServiceDiscovery, servicesOp);
    }

    private static Boolean startServiceDiscovery(BluetoothGatt g) {
        return g.discoverServices();
    }

    @Override
    public Task2<Integer> requestMtu(int mtu) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return startOperation(g -> startMtuRequest(mtu, g), mtuOp);
        } else {
            // Before Lollipop the platform has no MTU request, so the default ATT MTU of 23 is
            // reported.
            return Async.fromValue(23);
        }
    }

    private static Boolean startMtuRequest(int mtu, BluetoothGatt g) {
        return g.requestMtu(mtu);
    }

    @Override
    public Observable<Integer> getMtuChanges() {
        return mtuChanges.observe();
    }

    @Override
    public Task2<Void> writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        return startOperation(g -> startCharacteristicWrite(characteristic, g), characteristicWriteOp);
    }

    private static Boolean startCharacteristicWrite(BluetoothGattCharacteristic characteristic, BluetoothGatt g) {
        return g.writeCharacteristic(characteristic);
    }

    /**
     * true only with a gatt, a last reported STATE_CONNECTED, and neither connect nor disconnect
     * in flight. startOperation and the notification callbacks check it.
     */
    private boolean isReady() {
        return gatt != null
                && connectionState == BluetoothGatt.STATE_CONNECTED
                && connectOp.get() == null
                && disconnectOp.get() == null;
    }

    @Override
    public Task2<Void> enableNotifications(BluetoothGattDescriptor descriptor) {
        // Only writes the descriptor's current value; nothing here sets that value or calls
        // setCharacteristicNotification.
        return startOperation(g -> startDescriptorWrite(descriptor, g), descriptorWriteOp);
    }

    private static Boolean startDescriptorWrite(BluetoothGattDescriptor descriptor, BluetoothGatt g) {
        return g.writeDescriptor(descriptor);
    }

    /**
     * Holds at most one deferred; null means no request of that kind is outstanding.
     */
    private final static class PendingOperation<T> {
        private Deferred<T> pending;

        public void clear() {
            pending = null;
        }

        public Deferred<T> get() {
            return pending;
        }

        public void set(Deferred<T> pendingOp) {
            pending = pendingOp;
        }
    }
}
