/*
 * Contract for a task-based BLE link: connect, write, disconnect, streams of disconnects and
 * notifications, and the current MTU.
 */
package ble;

import tasks.CancellationToken;
import tasks.Task2;

import functional.Observable;

public interface BleConnection {
    Task2<Void> connect(CancellationToken cancellationToken);
    Task2<Void> disconnect();
    Task2<Void> write(byte[] value, CancellationToken cancellationToken);
    Observable<Void> disconnectEvents();
    Observable<byte[]> notifications();
    int getMtu();
}
