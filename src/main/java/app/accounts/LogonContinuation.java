/*
 * Holds the arguments for one run of CommandExecutionFacadeImpl.invokeRunStepSet as public final
 * fields so the call can be passed around as a Function. When invoked, it forwards all stored
 * values plus its own argument to that static method and returns the resulting task of command
 * steps and their protocol messages.
 */
package app.accounts;

import lock.LockContext;

import java.util.List;

import device.LockDevice;

import app.model.ProtocolMessage;

import functional.Function;
import functions.Pair;

import tasks.CancellationToken;
import tasks.Task2;

import net.dalsalix.mc.model.InternalUser;

public final class LogonContinuation implements Function<Object, Task2<List<Pair<CommandProtocolManager.CommandStep, List<ProtocolMessage>>>>, RuntimeException> {

    public final CommandExecutionFacadeImpl facade;
    public final List commands;
    public final LockContext lockContext;
    public final LockDevice lockDevice;
    public final InternalUser user;
    public final CancellationToken cancellationToken;
    public final List results;

    public LogonContinuation(CommandExecutionFacadeImpl facade, List commands, LockContext lockContext, LockDevice lockDevice, InternalUser user, CancellationToken cancellationToken, List results) {
        this.facade = facade;
        this.commands = commands;
        this.lockContext = lockContext;
        this.lockDevice = lockDevice;
        this.user = user;
        this.cancellationToken = cancellationToken;
        this.results = results;
    }

    @Override
    public final Task2<List<Pair<CommandProtocolManager.CommandStep, List<ProtocolMessage>>>> invoke(Object arg) {
        // The argument is cast to Void, so only null is accepted; any other object throws
        // ClassCastException before invokeRunStepSet is called.
        return CommandExecutionFacadeImpl.invokeRunStepSet(this.facade, this.commands, this.lockContext, this.lockDevice, this.user, this.cancellationToken, this.results, (Void) arg);
    }
}
