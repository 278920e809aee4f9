/*
 * Keeps one process-wide map from advertised name to the device last found under it, filled by
 * scanners through put and read through get. Entries carry the time they were stored, and get
 * drops any entry older than MAX_AGE_MILLIS as it reads it, so stale devices vanish on lookup
 * rather than on a timer.
 */
package net.solmedex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.solmedex.sdk.metrics.AndroidSdkMetrics;

/**
 * Process-wide cache of found devices. An entry older than MAX_AGE_MILLIS counts as gone.
 */
public class DeviceCache implements DeviceStore, CacheRecords {
    /**
     * An entry aged exactly 60000 ms is still returned; one more millisecond and it is dropped.
     */
    static final long MAX_AGE_MILLIS = 60000;
    private static final DeviceCache instance = new DeviceCache();

    private final Map<String, CachedDevice> devices = new ConcurrentHashMap<>();

    public static DeviceCache getInstance() {
        return instance;
    }

    /**
     * The scanner is handed the shared instance as its cache, so everything it finds lands here.
     */
    public static BaseScanner createScanner(BluetoothAdapter adapter, AndroidSdkMetrics metrics) {
        return new CompatBleScanner(adapter, instance, metrics);
    }

    @Override
    public void put(String name, BluetoothDevice device) {
        // A newer find under the same name replaces the older entry and restarts its age.
        devices.put(name, new CachedDevice(device, System.currentTimeMillis()));
    }

    @Override
    public CachedDevice get(String name) {
        CachedDevice cached = devices.get(name);
        // E.g. stored at t and read at t + 60001 ms: removed and null returned.
        if (cached != null && System.currentTimeMillis() - cached.getFoundAt() > MAX_AGE_MILLIS) {
            // Removes only if the entry is still the one just read, so a fresh put from a scanner
            // in between is kept.
            devices.remove(name, cached);
            return null;
        }
        return cached;
    }

    @Override
    public void remove(String name) {
        devices.remove(name);
    }

    public void clear() {
        devices.clear();
    }
}
