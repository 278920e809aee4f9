/*
 * Task-based GATT device interface: connect, disconnect, MTU request, service discovery, and
 * characteristic read and write, plus observables for characteristic changes, connection events
 * and MTU changes.
 */
package ble;

import tasks.Task2;

import functional.Observable;

public interface BleGatt {
    Task2<Void> connect();

    Task2<Void> disconnect();

    Observable<Characteristic> characteristicChanges();

    Observable<Void> connectionEvents();

    Task2<Integer> requestMtu(int value);

    Task2<Void> discoverServices();

    Observable<Integer> mtuChanges();

    ServiceCharacteristics getService(String serviceUuid);

    Task2<Void> writeCharacteristic(Characteristic characteristic);

    Task2<Void> readCharacteristic(Characteristic characteristic);
}
