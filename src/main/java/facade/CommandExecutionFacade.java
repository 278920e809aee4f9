/*
 * Declares two asynchronous operations on a connected lock, triggering it and reading its public
 * state, each cancellable through a token.
 */
package facade;

import com.zallevo.mobile.model.CommandResult;
import com.zallevo.mobile.model.PublicStateInfo;

import device.LockDevice;

import tasks.CancellationToken;
import tasks.Task2;

/**
 * The lock commands that run on a connected lock.
 */
public interface CommandExecutionFacade {

    Task2<CommandResult> triggerLockAsync(LockDevice lockDevice, CancellationToken cancellationToken);

    Task2<PublicStateInfo> getPublicStateInfo(LockDevice lockDevice, CancellationToken cancellationToken);
}
