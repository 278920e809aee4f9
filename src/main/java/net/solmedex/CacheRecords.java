package net.solmedex;

import android.bluetooth.BluetoothDevice;

/**
 * Where scanners put the devices they find.
 */
public interface CacheRecords {
    void put(String name, BluetoothDevice device);
}
