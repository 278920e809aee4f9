/*
 * Checked exception that records the user a command failed for, along with an overall command
 * result code and a per-user result code. All three are set once in the constructor and only read
 * through getters. It passes no message or cause to Exception.
 */
package net.dalsalix.mc.manager;

import com.zallevo.mobile.model.CommandResult;

import net.dalsalix.mc.model.InternalUser;

public class CommandExecutionException extends Exception {

    private final InternalUser user;
    private final CommandResult.CommandResultCode commandResultCode;
    private final CommandResult.UserCommandResult.UserCommandResultCode userCommandResultCode;

    /**
     * No null checks are done; any argument may be null and its getter then returns null.
     */
    public CommandExecutionException(InternalUser user, CommandResult.CommandResultCode commandResultCode, CommandResult.UserCommandResult.UserCommandResultCode userCommandResultCode) {
        this.user = user;
        this.commandResultCode = commandResultCode;
        this.userCommandResultCode = userCommandResultCode;
    }

    public CommandResult.CommandResultCode getCommandResultCode() {
        return commandResultCode;
    }

    public InternalUser getUser() {
        return user;
    }

    public CommandResult.UserCommandResult.UserCommandResultCode getUserCommandResultCode() {
        return userCommandResultCode;
    }
}
