/*
 * Turns a BleGatt device into a byte-stream connection. connect runs one task chain that connects,
 * requests an MTU, discovers services, picks the first service the ServiceProvider knows, resolves
 * its TX and RX characteristics and enables RX notifications. Only after all of that does it set
 * the connected flag. Writes go to TX, and incoming changes are filtered to the current RX UUID.
 * The fields service, txCharacteristic, mtu and connected are shared between chain steps and later
 * calls.
 */
package ble;

import app.log.Box;
import app.log.LogFacade;
import app.log.MappedObservable;

import com.zallevo.mobile.concurrent.AsyncException;

import java.io.IOException;
import java.util.Map;

import config.ServiceProvider;
import config.ServiceSpec;

import tasks.Async;
import tasks.CancellationToken;
import tasks.Task2;

import net.dalsalix.mc.ble.ConnectionLostException;

import functional.Cancelable2;
import functional.Observable;
import functions.Pair;

/**
 * Implementation of the {@link BleConnection} interface that wraps a {@link BleGatt} instance.
 * <p>
 * A returned task fails if an I/O error occurs.
 */
public class GattConnection implements BleConnection {
    private static final String TAG = "TkBleIoConnectionAdapter";

    private final ServiceProvider serviceProvider;
    private final BleGatt device;
    private final Observable<Void> disconnectEvents;
    private final Observable<byte[]> receivedData;

    /**
     * Set by findCharacteristics during connect and read by write; null until then.
     */
    Characteristic txCharacteristic;
    private ServiceSpec service;
    /**
     * True only after the whole connect chain has succeeded; cleared when a disconnect task
     * completes.
     */
    private boolean connected;
    /**
     * Holds the MTU value the requestMtu task yielded, not the 80 requested; stays 0 until
     * storeMtu runs.
     */
    private int mtu;

    public GattConnection(BleGatt device, ServiceProvider serviceProvider) {

        this.notificationSubscription = null;
        this.connected = false;
        this.mtu = 0;

        this.device = device;
        this.serviceProvider = serviceProvider;
        this.disconnectEvents = device.connectionEvents();

        this.receivedData = new MappedObservable<>(device.characteristicChanges(), this::extractValue);
    }

    @Override
    public Task2<Void> connect(CancellationToken ct) {
        if (this.connected) {
            return Async.fromException(new IllegalStateException("already connected"));
        }
        // Clearing these makes extractValue drop incoming data until findService sets the new
        // service.
        this.service = null;
        this.txCharacteristic = null;

        // Closes a subscription left from an earlier connect, so at most one MTU listener is held.
        if (this.notificationSubscription != null) {
            this.notificationSubscription.close();
            this.notificationSubscription = null;
        }

        this.notificationSubscription = this.device.mtuChanges().subscribe(this::onMtuChanged);

        // Each step consumes the previous result: the granted MTU feeds storeMtu, and the
        // discovered map feeds findCharacteristics. catchAsync sits last, so it also sees errors
        // coming from the cancellation wrapper.
        return Async
                .unwrapTask(this::connectDevice)
                .flatMap(this::requestMtu)
                .flatMap(this::storeMtu)
                .flatMap(this::findService)
                .flatMap(this::findCharacteristics)
                .map(this::markConnected)
                .withCancellation(ct, true)
                .catchAsync(this::cleanupAfterFailure);
    }

    @Override
    public Task2<Void> disconnect() {

        if (this.notificationSubscription != null) {
            this.notificationSubscription.close();
            this.notificationSubscription = null;
        }

        // markDisconnected runs when the device disconnect completes, not immediately, so
        // connected stays true until then.
        return this.device.disconnect().onCompletion(this::markDisconnected);
    }

    @Override
    public Task2<Void> write(byte[] data, CancellationToken ct) {
        if (!this.connected) {
            return Async.fromException(new ConnectionLostException("not connected"));
        }
        Characteristic characteristic = this.txCharacteristic;
        characteristic.setValue(data);

        characteristic.setWriteWithResponse(false);

        return this.device.writeCharacteristic(characteristic).withCancellation(ct, true);
    }

    @Override
    public Observable<Void> disconnectEvents() {
        return this.disconnectEvents;
    }

    @Override
    public Observable<byte[]> notifications() {
        return this.receivedData;
    }

    @Override
    public int getMtu() {
        // For example, a granted MTU of 80 gives 77; before any connect, mtu is 0 and this returns
        // -3.
        return this.mtu - 3; /* correct for header. returns max user data length */
    }

    BleGatt getDevice() {
        return device;
    }

    ServiceSpec getService() {
        return service;
    }

    // Throws the given exception without the compiler's checked-exception enforcement.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T withHack(Throwable exception) throws T {
        throw (T) exception;
    }

    private Task2<Integer> requestMtu(Void ignored) {
        return device.requestMtu(80);
    }

    private Task2<Void> connectDevice() {
        return this.device.connect();
    }

    private Task2<Void> storeMtu(Integer mtu) {
        this.mtu = mtu;
        // Service discovery must finish before getService in findService can see any services.
        return this.device.discoverServices();
    }

    private Task2<Map<String, Characteristic>> findService(Void ignored) {
        Pair<ServiceCharacteristics, ServiceSpec> ret = findGattService();
        if (ret == null) {
            return Async.fromException(new IOException("Couldn't find BT service."));
        }

        // Stored before characteristic discovery so that findCharacteristics and extractValue can
        // read the UUIDs.
        this.service = ret.second();
        return ret.first().discoverCharacteristics(
                new String[] {this.service.getTxCharacteristicUuid(), this.service.getRxCharacteristicUuid()});
    }

    private Task2<Void> findCharacteristics(Map<String, Characteristic> characteristics) {
        String rxUuid = this.service.getRxCharacteristicUuid();
        String txUuid = this.service.getTxCharacteristicUuid();

        // TX is checked first, so if both are missing, the TX error is the one reported.
        if (!characteristics.containsKey(txUuid)) {
            return Async.fromException(new IOException("Couldn't find TX characteristic."));
        }

        if (!characteristics.containsKey(rxUuid)) {
            return Async.fromException(new IOException("Couldn't find RX characteristic."));
        }

        Characteristic rx = characteristics.get(rxUuid);
        this.txCharacteristic = characteristics.get(txUuid);

        // enables notifications for the RX characteristic
        return this.device.readCharacteristic(rx);
    }

    private Pair<ServiceCharacteristics, ServiceSpec> findGattService() {

        // iterate over all known services
        for (ServiceSpec ss : serviceProvider.getServiceSpecs()) {
            // Specs are tried in the provider's order; the first one the device offers wins, even
            // if a later one also matches.
            ServiceCharacteristics sc = this.device.getService(ss.getServiceUuid());
            if (sc != null) {
                return new Pair<>(sc, ss);
            }
        }

        return null;
    }

    private Void markConnected(Void ignored) {
        this.connected = true;
        return null;
    }

    private void markDisconnected() {
        this.connected = false;
    }

    private void onMtuChanged(Integer mtu) {
        // MTU changes are ignored until connect completes. After that, a larger value is only
        // logged, and this.mtu is left unchanged.
        if (!this.connected) {
            return;
        }

        if (mtu < this.mtu) {
            // a decreased MTU is not reported
        } else if (mtu > this.mtu) {
            LogFacade.info(TAG, "MTU unexpectedly increased from " + this.mtu + " to " + mtu +
                    ". Ignoring.");
        }
    }

    /**
     * Swallows a disconnect failure so that cleanup goes on to rethrow the original connect error.
     */
    private static Void logCloseError(AsyncException ignored) {
        LogFacade.info(TAG, "Couldn't close BLE connection.");
        return null;
    }

    private static void rethrowError(AsyncException error) {
        withHack(error);
    }

    private Task2<Void> cleanupAfterFailure(AsyncException error) {
        this.service = null;

        // Order matters here. The code disconnects, recovers from any disconnect error, then
        // rethrows the connect error on completion, so the error raised is why connect failed, not
        // why disconnect did.
        return this.disconnect()
                .recoverValue(GattConnection::logCloseError)
                .onCompletion(() -> rethrowError(error));
    }

    private Box extractValue(Characteristic characteristic) {
        if (characteristic == null) {
            return null;
        }

        ServiceSpec service = this.service;
        if (service == null) {
            return null;
        }

        // The comparison is exact, so the spec's RX UUID must match getUuid's text exactly,
        // including letter case.
        if (!service.getRxCharacteristicUuid().equals(characteristic.getUuid())) {
            return null;
        }

        return new Box<>(characteristic.getValue());
    }

    private Cancelable2 notificationSubscription;
}
