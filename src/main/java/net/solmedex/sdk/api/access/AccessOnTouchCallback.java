package net.solmedex.sdk.api.access;

import android.app.Notification;
import android.content.Context;

import java.util.List;

import net.solmedex.Marker;
import net.solmedex.sdk.api.Channel;
import net.solmedex.sdk.api.Command;
import net.solmedex.sdk.api.CommandExecutionResponse;
import net.solmedex.sdk.api.DiscoveredDevice;

/**
 * Callback for onTouch flows that work with AccessLock. Because it extends Marker, an implementing
 * class can be kept as the callback class in OnTouchConfigurationImpl, which stores it by name and
 * restores it with Class.forName. Implementations therefore need to stay loadable by that name.
 * Unlike OnTouchCallback, selectCommandForLock returns the command as a String, while the start
 * and result callbacks still receive a Command.
 */
public interface AccessOnTouchCallback extends Marker {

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
     * @param accessLock   The lock in range
     * @param channel The channel that is used for transmission
     * @return The command that should be executed.
     */
    String selectCommandForLock(Context context, AccessLock accessLock, Channel channel);

    /**
     * If a command has been selected, this method will be called to indicate that an execution is started now
     *
     * @param context Application context
     * @param accessLock   The lock the command is executed on
     * @param channel The channel that is used for transmission
     * @param command The command that is executed
     */
    void commandExecutionStarted(Context context, AccessLock accessLock, Channel channel,
                                 Command command);

    /**
     * This callback will be invoked with the response or an exception when the specific command execution is finished.
     *
     * @param context Application context
     * @param accessLock   The lock the command was executed on
     * @param channel The channel that is used for transmission
     * @param command The command that is executed
     * @param response After successful execution the response will be deliveed here
     * @param exception If there was an exception, it is given to this callback
     */
    void commandExecutionResult(Context context, AccessLock accessLock, Channel channel,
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
