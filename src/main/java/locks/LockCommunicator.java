package locks;

import device.LockDevice;

import functional.Function;

import tasks.CancellationToken;
import tasks.Task2;

/**
 * Opens a session with the lock at a Bluetooth address and runs a command sequence on it.
 */
public interface LockCommunicator {

    <TOut> Task2<TOut> execute(String bluetoothAddress,
                               String lockId,
                               Function<LockDevice, Task2<TOut>, RuntimeException> runSequence,
                               CancellationToken cancellationToken);
}
