/*
 * Finds one Bluetooth device for a caller that blocks in scan while platform scan callbacks, which
 * subclasses wire up in startScan and stopScan, report results through handleDeviceFound and
 * handleScanFailure. Both sides meet on one lock that guards found and failed, and notifyAll wakes
 * the waiting caller as soon as either is set. Each scan call resets that shared state, starts the
 * scan, waits, stops the scan in every case and records how long it took.
 */
package net.solmedex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import net.solmedex.sdk.metrics.AndroidSdkMetrics;

/**
 * Scans for one device by its advertised name and waits until it is found or the time is up.
 * Every device found on the way goes into the cache.
 */
public abstract class BaseScanner {
    private static final Logger LOG = LoggerFactory.getLogger(BaseScanner.class);

    protected final BluetoothAdapter adapter;
    private final CacheRecords cache;
    protected final AndroidSdkMetrics metrics;
    /**
     * Guards found and failed, which scan callbacks write and the waiting scan thread reads.
     */
    private final Object lock = new Object();
    private BluetoothDevice found;
    private boolean failed;
    /**
     * Elapsed milliseconds of the last scan, including scans that timed out, failed or were
     * interrupted; 0 before the first scan.
     */
    private long duration;

    public BaseScanner(BluetoothAdapter adapter, CacheRecords cache, AndroidSdkMetrics metrics) {
        this.adapter = adapter;
        this.cache = cache;
        this.metrics = metrics;
    }

    protected abstract void startScan(String id);

    protected abstract void stopScan();

    protected void handleDeviceFound(String name, BluetoothDevice device, String id) {
        cache.put(name, device);
        // Only the wanted name wakes the waiting caller; other names are just cached.
        if (name.equals(id)) {
            synchronized (lock) {
                found = device;
                lock.notifyAll();
            }
        }
    }

    protected void handleScanFailure(int errorCode) {
        LOG.error("scan failed with error " + errorCode);
        metrics.addMessage("scan failed with error " + errorCode);
        // Setting failed ends the wait at once rather than letting it run to the timeout.
        synchronized (lock) {
            failed = true;
            lock.notifyAll();
        }
    }

    /**
     * Returns null if the device was not found within timeoutMillis or the scan failed.
     */
    public DeviceStore.CachedDevice scan(String id, long timeoutMillis) {
        long start = System.currentTimeMillis();
        // Clears the previous run's result before starting, so an earlier find or failure cannot
        // end this wait.
        synchronized (lock) {
            found = null;
            failed = false;
        }
        startScan(id);
        try {
            synchronized (lock) {
                long left = timeoutMillis;
                // The left > 0 test also keeps wait from getting 0, which would wait with no
                // limit.
                while (found == null && !failed && left > 0) {
                    lock.wait(left);
                    // Measured from start, so extra wake-ups never stretch the total wait; e.g.
                    // 5000 ms asked, woken after 2000 ms with nothing found, left becomes 3000.
                    left = timeoutMillis - (System.currentTimeMillis() - start);
                }
            }
        } catch (InterruptedException e) {
            // Sets the interrupt flag again for the caller; the scan still stops and a device
            // already found is still returned.
            Thread.currentThread().interrupt();
        } finally {
            stopScan();
            duration = System.currentTimeMillis() - start;
        }
        synchronized (lock) {
            // The returned entry is stamped with the time the scan ended.
            return found != null ? new DeviceStore.CachedDevice(found, System.currentTimeMillis()) : null;
        }
    }

    public long getDuration() {
        return duration;
    }
}
