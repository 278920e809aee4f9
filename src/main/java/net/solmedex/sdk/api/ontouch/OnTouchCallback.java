package net.solmedex.sdk.api.ontouch;

import android.app.Notification;
import android.content.Context;

import java.util.List;

import net.solmedex.Marker;
import net.solmedex.sdk.api.Channel;
import net.solmedex.sdk.api.Command;
import net.solmedex.sdk.api.CommandExecutionResponse;
import net.solmedex.sdk.api.DiscoveredDevice;
import net.solmedex.sdk.api.SecuredObject;

/**
 * Callback for onTouch flows keyed by SecuredObject. Like AccessOnTouchCallback, it extends
 * Marker, so its class can be stored in OnTouchConfigurationImpl and reloaded by name. If an
 * implementation is renamed or moved, the stored name no longer resolves and load ends with no
 * callback class. commandExecutionResult receives both a response and an exception, so
 * implementations have to check which one is set.
 */
public interface OnTouchCallback extends Marker {

    /**
     * A list of devices has been discovered on the current channel
     *
     * @param context Application context
     * @param devices A list of discovered devices
     */
    void devicesDiscovered(Context context, List<DiscoveredDevice> devices);

    /**
     * This method will be called when the user is in the range of a lock which should be
     * unlocked for the current operation mode.
     *
     * @param context Application context
     * @param securedObject   The secured object in range
     * @param channel The channel that is used for transmission
     * @return The command that should be executed.
     */
    Command selectCommand(Context context,
                          SecuredObject securedObject, Channel channel);

    /**
     * If a command has been selected, this method will be called to indicate that an execution is started now
     *
     * @param context Application context
     * @param securedObject   The secured object the command is executed on
     * @param channel The channel that is used for transmission
     * @param command The command that is executed
     */
    void commandExecutionStarted(Context context, SecuredObject securedObject, Channel channel,
                                 Command command);

    /**
     * This callback will be invoked with the response or an exception when the specific command execution is finished.
     *
     * @param context Application context
     * @param securedObject   The secured object the command was executed on
     * @param channel The channel that is used for transmission
     * @param command The command that is executed
     * @param response After successful execution the response will be deliveed here
     * @param exception If there was an exception, it is given to this callback
     */
    void commandExecutionResult(Context context, SecuredObject securedObject, Channel channel,
                                Command command, CommandExecutionResponse response,
                                Exception exception);

    /**
     * Returns a notification for a legacy foreground service.
     *
     * @param context Application context
     * @return The notification to use, or null
     */
    Notification getLegacyForegroundNotification(Context context);

}
