/*
 * Turns Android's callback-driven GATT API into a blocking sequence: the BluetoothGattCallback
 * only puts marker objects or decoded answers on a queue, and the exchange thread takes them one
 * at a time with a deadline for each step. That queue is the only state the two threads share, and
 * it is emptied at the start of each attempt. Each attempt runs connect, discovery, notification
 * registration, write and answer strictly in that order, stops at the first step that fails, and
 * closes its connection before returning.
 */
package com.dalronor.smartspaces.sdk.internal.ble.gatt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * One opening exchange with a gateway over GATT, run by {@link GattManager} on its thread: connect,
 * discover the gateway's service, register for its notifications, write the backend's message and
 * wait for the gateway's answer. Each step is retried as {@link RetrySettings} says and waits as
 * {@link TimeoutSettings} says; the whole exchange is retried fullCycle times. The result goes to the
 * {@link GattCallback}.
 */
@SuppressLint("MissingPermission")
public class GattTransport {

    /** The gateway's service and characteristics: this project's settings, the gateways use the same. */
    public static final UUID SERVICE = UUID.fromString("6e400001-7a3c-4b1e-9d2f-5d2a0c5e0003");
    public static final UUID WRITE = UUID.fromString("6e400002-7a3c-4b1e-9d2f-5d2a0c5e0003");
    public static final UUID NOTIFY = UUID.fromString("6e400003-7a3c-4b1e-9d2f-5d2a0c5e0003");
    /**
     * The descriptor on the notify characteristic that attempt writes ENABLE_NOTIFICATION_VALUE
     * to, so the gateway sends its answers as notifications.
     */
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Markers queued by the GATT callback; attempt tells them apart by identity (==), while an
     * answer is queued as a String instead.
     */
    private static final Object CONNECTED = new Object();
    private static final Object DISCONNECTED = new Object();
    private static final Object DISCOVERED = new Object();
    private static final Object DESCRIPTOR_WRITTEN = new Object();
    private static final Object CHARACTERISTIC_WRITTEN = new Object();
    private static final Object FAILED = new Object();

    private final Context context;
    private final BluetoothDevice device;
    private final GattCallback callback;
    private final RetrySettings retry;
    private final TimeoutSettings timeout;
    /**
     * Filled on the Bluetooth callback threads and drained by the exchange thread; as a blocking
     * queue it needs no further locking.
     */
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();

    /**
     * The entry point for the thread that runs the exchange; execute blocks on the queue until
     * every cycle has ended.
     */
    final Runnable run = this::execute;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only a successful status together with STATE_CONNECTED counts as connected; any
            // other combination, including a later drop of the link, is queued as DISCONNECTED.
            events.add(status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED ? CONNECTED : DISCONNECTED);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            events.add(status == BluetoothGatt.GATT_SUCCESS ? DISCOVERED : FAILED);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            events.add(status == BluetoothGatt.GATT_SUCCESS ? DESCRIPTOR_WRITTEN : FAILED);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            events.add(status == BluetoothGatt.GATT_SUCCESS ? CHARACTERISTIC_WRITTEN : FAILED);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Newer platforms pass the notified value directly; it is decoded as UTF-8 and queued
            // as the answer.
            events.add(new String(value, StandardCharsets.UTF_8));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Older platforms call this form, where the value is read from the characteristic;
            // both forms queue the same kind of String.
            events.add(new String(characteristic.getValue(), StandardCharsets.UTF_8));
        }
    };

    GattTransport(Context context, BluetoothDevice device, GattCallback callback, RetrySettings retry, TimeoutSettings timeout) {
        this.context = context;
        this.device = device;
        this.callback = callback;
        this.retry = retry;
        this.timeout = timeout;
    }

    private void execute() {
        GattResult result = null;
        // Stops at the first success; otherwise runs fullCycle + 1 attempts, so fullCycle 2 gives
        // up to three full exchanges, and the last result, success or failure, goes to the
        // callback.
        for (int cycle = 0; cycle <= retry.fullCycle && !(result instanceof GattResult.Success); cycle++) {
            result = attempt();
            Timber.d("gateway exchange %d: %s", cycle, result);
        }
        callback.onResult(result);
    }

    /** The next event, or null when none comes within the time. Answers (Strings) are skipped unless wanted. */
    private Object await(long millis, boolean answer) throws InterruptedException {
        // The deadline is fixed once so that skipped events don't extend the wait: with 1000 ms
        // and an unwanted event after 400 ms, the next poll waits only the remaining 600 ms.
        long end = System.currentTimeMillis() + millis;
        long left;
        while ((left = end - System.currentTimeMillis()) > 0) {
            Object event = events.poll(left, TimeUnit.MILLISECONDS);
            if (event == null) return null;
            // When an answer is wanted only a String returns, otherwise only a marker; the other
            // kind is taken off the queue and dropped.
            if (answer == (event instanceof String)) return event;
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    private GattResult attempt() {
        // Empties the queue so that late events from the previous attempt's connection are not
        // read as results of this one.
        events.clear();
        BluetoothGatt gatt = null;
        try {
            // Up to retry.connect + 1 tries, each a direct connection (autoConnect false); a null
            // from connectGatt moves on to the next try, and a candidate that does not report
            // CONNECTED in time is closed first.
            for (int i = 0; i <= retry.connect && gatt == null; i++) {
                BluetoothGatt candidate = device.connectGatt(context, false, gattCallback);
                if (candidate != null && await(timeout.connect, false) == CONNECTED) {
                    gatt = candidate;
                } else if (candidate != null) {
                    candidate.close();
                }
            }
            if (gatt == null) return new GattResult.Failure(GattResult.ERROR_CONNECT, "could not connect");

            boolean discovered = false;
            for (int i = 0; i <= retry.discover && !discovered; i++) {
                // When discoverServices returns false the wait is skipped by short-circuit and the
                // next try starts at once.
                discovered = gatt.discoverServices() && await(timeout.discover, false) == DISCOVERED;
            }
            if (!discovered) return new GattResult.Failure(GattResult.ERROR_DISCOVER, "could not discover services");
            BluetoothGattService service = gatt.getService(SERVICE);
            // Discovery can succeed on a device without the gateway service; both characteristics
            // are checked here so the later steps can use them without null checks.
            if (service == null || service.getCharacteristic(WRITE) == null || service.getCharacteristic(NOTIFY) == null) {
                return new GattResult.Failure(GattResult.ERROR_NO_SERVICE, "no gateway service");
            }

            BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY);
            boolean registered = false;
            for (int i = 0; i <= retry.register && !registered; i++) {
                BluetoothGattDescriptor config = notify.getDescriptor(CLIENT_CONFIG);
                // Both parts are needed: setCharacteristicNotification only enables local
                // delivery, while the descriptor write asks the gateway to notify. Any false
                // result, or a wait that ends without DESCRIPTOR_WRITTEN, counts as a failed try.
                registered = gatt.setCharacteristicNotification(notify, true) && config != null
                        && config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) && gatt.writeDescriptor(config)
                        && await(timeout.writeDescriptor, false) == DESCRIPTOR_WRITTEN;
            }
            if (!registered) return new GattResult.Failure(GattResult.ERROR_REGISTER, "could not register for notifications");

            BluetoothGattCharacteristic write = service.getCharacteristic(WRITE);
            // The message is fetched once per attempt, after notifications are on, so the answer
            // it prompts can be delivered.
            byte[] message = callback.getMessage().getBytes(StandardCharsets.UTF_8);
            boolean written = false;
            for (int i = 0; i <= retry.write && !written; i++) {
                // Retries rewrite the same bytes; a try succeeds only when the platform accepts
                // the write and then confirms it with a successful status.
                written = write.setValue(message) && gatt.writeCharacteristic(write)
                        && await(timeout.writeCharacteristic, false) == CHARACTERISTIC_WRITTEN;
            }
            if (!written) return new GattResult.Failure(GattResult.ERROR_WRITE, "could not write the message");

            // Markers are skipped here, so only an answer or the end of awaitNotify ends this
            // step.
            Object answer = await(timeout.awaitNotify, true);
            if (answer == null) return new GattResult.Failure(GattResult.ERROR_NOTIFY, "no answer from the gateway");
            return new GattResult.Success((String) answer);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the blocking poll cleared, so the thread running
            // execute can still see the interruption.
            Thread.currentThread().interrupt();
            return new GattResult.Failure(GattResult.ERROR_OTHER, "interrupted");
        } catch (RuntimeException e) {
            // String.valueOf turns a missing exception message into the text "null" rather than a
            // null message.
            return new GattResult.Failure(GattResult.ERROR_OTHER, String.valueOf(e.getMessage()));
        } finally {
            if (gatt != null) {
                // Only a connection that reached CONNECTED is held here; candidates that failed
                // were already closed in the connect loop.
                gatt.disconnect();
                gatt.close();
            }
        }
    }
}
