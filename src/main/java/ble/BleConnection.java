package ble;

import tasks.CancellationToken;
import tasks.Task;

import reactive.Observable;

/**
 * A connection to one BLE peripheral: connect, write bytes, and observe notifications and
 * disconnects.
 */
public interface BleConnection {
    Task<Void> connect(CancellationToken cancellationToken);
    Task<Void> disconnect();
    Task<Void> write(byte[] value, CancellationToken cancellationToken);
    Observable<Void> disconnectEvents();
    Observable<byte[]> notifications();
    int getMtu();
}
