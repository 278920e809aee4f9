package app.accounts;

import context.LockContext;

import java.util.List;

import device.LockDevice;

import functional.Function;

import tasks.CancellationToken;

import net.dalsalix.mc.model.InternalUser;

/**
 * Binds the arguments of CommandExecutionFacadeImpl.runSequence so it can be passed as a Function.
 */
public final class LogonContinuation implements Function {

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
    public final Object invoke(Object arg) {
        // The invocation argument is cast to Void and passed last.
        return CommandExecutionFacadeImpl.runSequence(this.facade, this.commands, this.lockContext, this.lockDevice, this.user, this.cancellationToken, this.results, (Void) arg);
    }
}
