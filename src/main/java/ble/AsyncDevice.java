/*
 * Wraps a GattClient so that every operation and every event it raises is logged, while results
 * pass through unchanged. Each operation goes through runLogged, which logs the start, builds the
 * inner device's task, and then logs completion or failure without changing the value or the
 * exception. Three logging subscriptions to the inner connection-state, characteristic and MTU
 * streams live in package-visible fields shared with the three subscription view classes. Either
 * connect or the first subscribe through a view opens each one. Disconnect or a failed connect
 * closes all three.
 */
package ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

import com.zallevo.mobile.concurrent.AsyncException;

import app.keycontainer.ProtocolCodec;
import app.log.LogFacade;

import tasks.Async;
import tasks.Task2;

import functional.Cancelable2;
import functional.Function;
import functional.Observable;
import functional.Supplier;
import functional.ThrowingConsumer;

final class AsyncDevice implements GattClient {
    final GattClient device;

    /**
     * These consumers are built once, so connect and the views subscribe the same instance.
     */
    final ThrowingConsumer<Integer, RuntimeException> onConnectionStateChanged;
    final ThrowingConsumer<BluetoothGattCharacteristic, RuntimeException> onCharacteristicChanged;
    final ThrowingConsumer<Integer, RuntimeException> onMtuSizeChanged;

    /**
     * Null means that logging subscription is not open; the null checks in connect and the views
     * rely on this to keep at most one per stream.
     */
    Cancelable2 connectionStateSubscription;
    Cancelable2 characteristicSubscription;
    Cancelable2 mtuSubscription;

    AsyncDevice(GattClient device) {
        this.device = device;

        this.connectionStateSubscription = null;
        this.characteristicSubscription = null;
        this.mtuSubscription = null;

        this.onConnectionStateChanged = (x) -> logConnectionStateChanged(x);
        this.onCharacteristicChanged = (x) -> logCharacteristicChanged(x);
        this.onMtuSizeChanged = (x) -> logMtuSizeChanged(x);
    }

    /**
     * Resetting each field to null lets a later connect or subscribe open a fresh subscription
     * instead of keeping a closed handle; with nothing open this does nothing.
     */
    private void closeSubscriptions() {
        if (connectionStateSubscription != null) {
            connectionStateSubscription.close();
            connectionStateSubscription = null;
        }

        if (characteristicSubscription != null) {
            characteristicSubscription.close();
            characteristicSubscription = null;
        }

        if (mtuSubscription != null) {
            mtuSubscription.close();
            mtuSubscription = null;
        }
    }

    private <TOut> Task2<TOut> runLogged(
            Supplier<Task2<TOut>, RuntimeException> task,
            String taskName,
            String argumentsIn,
            Function<TOut, String, RuntimeException> argumentsOut) {

        // argumentsIn is appended only when non-null, e.g. requestMtu(185) logs "requestMtuAsync
        // start Out: 185".
        log(taskName + " start" + (argumentsIn != null ? " Out: " + argumentsIn : ""));

        // The failure handler logs and rethrows, so callers still get the original exception; the
        // completion handler logs and returns the value itself.
        return Async.unwrapTask(() -> invokeTask(task))
                .recoverValue(x -> logFailure(taskName, x))
                .map(x -> logCompletion(taskName, argumentsOut, x));
    }

    private String describeCharacteristic(BluetoothGattCharacteristic characteristic) {
        return characteristic.getUuid() + ", " + ProtocolCodec.toHex(characteristic.getValue());
    }

    private void logConnectionStateChanged(Integer state) {
        log("connectionStateChanged: " + state);
    }

    private void logCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        log("characteristicChanged: " + describeCharacteristic(characteristic));
    }

    private void logMtuSizeChanged(Integer state) {
        log("mtuSizeChanged: " + state);
    }

    private static Task2<Void> connectDevice(GattClient device, Context context) {
        return device.connect(context);
    }

    /**
     * Serves as connect's failure handler: it drops the subscriptions connect opened, then
     * rethrows so the caller still sees the failure; the next connect reopens them.
     */
    private Void closeOnConnectFailure(AsyncException x) {
        closeSubscriptions();
        throw sneakyThrow(x);
    }

    private static Task2 disconnectDevice(GattClient device) {
        return device.disconnect();
    }

    private static Task2 discoverServicesOn(GattClient device) {
        return device.discoverServices();
    }

    private static <T> Task2<T> invokeTask(Supplier<Task2<T>, RuntimeException> task) {
        return (Task2) task.invoke();
    }

    private <T> T logFailure(String taskName, AsyncException x) {
        log(taskName + " failed. " + x);
        throw sneakyThrow(x);
    }

    private <T> T logCompletion(String taskName, Function<T, String, RuntimeException> argumentsOut, T x) {
        // With a null argumentsOut only "completed" is logged; otherwise the text it builds from
        // the result is appended.
        log(taskName + " completed" + (argumentsOut != null ? "In: " + argumentsOut.invoke(x) : ""));
        return x;
    }

    private static String integerToString(Integer x) {
        return x + "";
    }

    private static Task2 requestMtuOn(GattClient device, int mtu) {
        return device.requestMtu(mtu);
    }

    private static Task2 writeCharacteristicOn(GattClient device, BluetoothGattCharacteristic characteristic) {
        return device.writeCharacteristic(characteristic);
    }

    private static Task2 writeDescriptorOn(GattClient client, BluetoothGattDescriptor descriptor) {
        return client.enableNotifications(descriptor);
    }

    private void log(String message) {
        LogFacade.info(AsyncDeviceFactory.TAG, "AsyncBluetoothDevice: " + message);
    }

    @Override
    public Task2<Void> disconnect() {
        // Subscriptions are closed before the disconnect task starts, so events raised while
        // disconnecting are no longer logged.
        closeSubscriptions();
        return runLogged(() -> disconnectDevice(device), "disconnectAsync", null, null);
    }

    @Override
    public Observable<BluetoothGattCharacteristic> getCharacteristicChanges() {
        // Returns a new view on each call; subscribing through it opens the logging subscription
        // if needed, then subscribes the caller directly on the inner device.
        return new CharacteristicSubscription(this);
    }

    @Override
    public Task2<Integer> requestMtu(int mtu) {
        return runLogged(() -> requestMtuOn(device, mtu), "requestMtuAsync", mtu + "", AsyncDevice::integerToString);
    }

    @Override
    public Task2<Void> discoverServices() {
        return runLogged(() -> discoverServicesOn(device), "discoverServicesAsync", null, null);
    }

    @Override
    public Observable<Integer> getMtuChanges() {
        return new MtuSubscription(this);
    }

    @Override
    public Task2<Void> connect(Context context) {
        // Each subscription is opened only if absent, so repeated connects add no duplicate log
        // lines.
        if (connectionStateSubscription == null) {
            connectionStateSubscription = device.getConnectionStateChanges().subscribe(onConnectionStateChanged);
        }
        if (characteristicSubscription == null) {
            characteristicSubscription = device.getCharacteristicChanges().subscribe(onCharacteristicChanged);
        }
        if (mtuSubscription == null) {
            mtuSubscription = device.getMtuChanges().subscribe(onMtuSizeChanged);
        }
        return runLogged(() -> connectDevice(device, context), "connectAsync", null, null)
                .recoverValue(this::closeOnConnectFailure);
    }

    @Override
    public BluetoothGatt getGatt() {
        return device.getGatt();
    }

    @Override
    public Observable<Integer> getConnectionStateChanges() {
        return new ConnectionStateSubscription(this);
    }

    @Override
    public Task2<Void> enableNotifications(BluetoothGattDescriptor descriptor) {
        return runLogged(() -> writeDescriptorOn(device, descriptor), "writeDescriptorAsync", null, null);
    }

    @Override
    public Task2<Void> writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // The UUID and hex value are captured for the start line when this is called, before the
        // write task runs.
        return runLogged(() -> writeCharacteristicOn(device, characteristic), "writeCharacteristicAsync", describeCharacteristic(characteristic), null);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
