/*
 * Read and remove access to recently found Bluetooth devices by advertised name, with each device
 * paired with the moment it was found.
 */
package net.solmedex;

import android.bluetooth.BluetoothDevice;

/**
 * Bluetooth devices found lately, by advertised name.
 */
public interface DeviceStore {

    /**
     * Null when nothing is known under the name.
     */
    CachedDevice get(String name);

    void remove(String name);

    class CachedDevice {
        private final BluetoothDevice device;
        /**
         * Epoch milliseconds from System.currentTimeMillis when the device was stored or returned
         * by a scan.
         */
        private final long foundAt;

        public CachedDevice(BluetoothDevice device, long foundAt) {
            this.device = device;
            this.foundAt = foundAt;
        }

        public BluetoothDevice getDevice() {
            return device;
        }

        public long getFoundAt() {
            return foundAt;
        }
    }
}
