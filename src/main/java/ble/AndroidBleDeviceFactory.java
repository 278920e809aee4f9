/*
 * Builds BleGatt devices for a Bluetooth address through the system BluetoothManager. getDevice
 * looks up the manager and its adapter, wraps the remote device in a GattClient and hands that to
 * GattBleDevice. close releases the adapter subscription if one is held.
 */
package ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import app.log.ObservableValue;

import java.io.Closeable;

import functional.Cancelable2;

public class AndroidBleDeviceFactory implements BleDeviceManager, Closeable {

    private final Context context;
    private final boolean hasBle;
    private final ObservableValue<Availability> listeners;

    private Availability callback;
    private Cancelable2 adapterSubscription;

    public AndroidBleDeviceFactory(Context context) {
        this.listeners = new ObservableValue<>();
        this.context = context;
        // Checked once at construction; the final field never changes afterwards.
        this.hasBle = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        this.callback = null;
    }

    @Override
    public BleGatt getDevice(String address) {
        BluetoothManager bluetoothManager = getBluetoothManager();
        // Returns null rather than throwing when the Bluetooth service or its adapter is
        // unavailable, so callers must check the result.
        if (bluetoothManager == null) {
            return null;
        }

        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        if (adapter == null) {
            return null;
        }

        GattClient client = AsyncBluetoothDeviceImpl.create(
                bluetoothManager,
                adapter.getRemoteDevice(address));

        return new GattBleDevice(context, client);
    }

    @Override
    public void close() {
        if (adapterSubscription != null) {
            adapterSubscription.close();
            // Cleared after closing, so a second close call does nothing.
            adapterSubscription = null;
        }
    }

    private BluetoothManager getBluetoothManager() {
        return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }
}
