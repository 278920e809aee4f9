package ble;

import tasks.Task;

import reactive.Observable;

/**
 * Asynchronous GATT operations on one device, with streams for characteristic changes, connection
 * events and MTU changes.
 */
public interface BleGatt {
    Task<Void> connect();

    Task<Void> disconnect();

    Observable<Characteristic> characteristicChanges();

    Observable<Void> connectionEvents();

    Task<Integer> requestMtu(int value);

    Task<Void> discoverServices();

    Observable<Integer> mtuChanges();

    ServiceCharacteristics getService(String serviceUuid);

    Task<Void> writeCharacteristic(Characteristic characteristic);

    Task<Void> readCharacteristic(Characteristic characteristic);
}
