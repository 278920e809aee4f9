package ble;

import java.util.Map;

import tasks.Task2;

/**
 * Simple way to look up all the characteristics of a service.
 */
public interface ServiceCharacteristics {
    /**
     * In GattBleDevice the map holds only the UUIDs that were found. Absent ones are missing keys,
     * not failures.
     */
    Task2<Map<String, Characteristic>> discoverCharacteristics(String[] uuids);
}
