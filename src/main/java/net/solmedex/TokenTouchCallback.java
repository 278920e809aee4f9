/*
 * Supplies on-touch behaviour that selects the "tokn" command of a secured object and otherwise
 * only logs. selectCommand returns that command when the object has a channel for it matching the
 * touched channel's id, and null in every other case. The start and result callbacks log the
 * command and object ids, at error level with the exception when one is passed. No legacy
 * foreground notification is supplied, and discovered devices are ignored.
 */
package net.solmedex;

import android.app.Notification;
import android.content.Context;

import java.util.List;

import net.solmedex.sdk.api.Channel;
import net.solmedex.sdk.api.Command;
import net.solmedex.sdk.api.CommandExecutionResponse;
import net.solmedex.sdk.api.DiscoveredDevice;
import net.solmedex.sdk.api.SecuredObject;
import net.solmedex.sdk.api.ontouch.OnTouchCallback;

public class TokenTouchCallback implements OnTouchCallback {

    private static final Logger log = LoggerFactory.getLogger(TokenTouchCallback.class);

    @Override
    public Command selectCommand(Context context, SecuredObject securedObject, Channel channel) {
        Command command = securedObject.getCommandById("tokn");
        // Calls getChannelForCommand even if no "tokn" command exists, passing the null lookup
        // result through.
        if (securedObject.getChannelForCommand(channel.getId(), command) != null) {
            return command;
        }
        return null;
    }

    @Override
    public void commandExecutionStarted(Context context, SecuredObject securedObject, Channel channel, Command command) {
        log.info("Executing command '" + command.getId() + "' on '" + securedObject.getId() + "'");
    }

    @Override
    public void commandExecutionResult(Context context, SecuredObject securedObject, Channel channel, Command command, CommandExecutionResponse responseMessage, Exception exception) {
        if (exception != null) {
            log.error("Execution of command '" + command.getId() + "' on '" + securedObject.getId() + "' failed!", exception);
        } else {
            log.info("Successfully executed command '" + command.getId() + "' on '" + securedObject.getId() + "'");
        }
    }

    @Override
    public Notification getLegacyForegroundNotification(Context context) {
        return null;
    }

    @Override
    public void devicesDiscovered(Context context, List<DiscoveredDevice> list) {
    }
}
