/*
 * Presents a JSON access-device record as an access lock whose commands run through the mobile
 * device. Each executeCommand overload funnels into executeOnChannel with the fixed channel id
 * "btlespp". That method resolves the secured object from the record's cylinderId and picks the
 * command, using "tokn" when none is given. It then finds the channel for that command and
 * delegates execution to the device.
 */
package net.solmedex;

import net.solmedex.sdk.api.BlueIDMobileDevice;
import net.solmedex.sdk.api.Channel;
import net.solmedex.sdk.api.Command;
import net.solmedex.sdk.api.CommandExecutionResponse;
import net.solmedex.sdk.api.SecuredObject;
import net.solmedex.sdk.api.access.AccessLock;
import net.solmedex.sdk.api.exceptions.AuthorizationException;
import net.solmedex.sdk.api.exceptions.LockNotAssociatedException;
import net.solmedex.sdk.api.exceptions.RemoteException;
import net.solmedex.sdk.api.exceptions.SecuredObjectCommandException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Access Lock implementation for a cylinder.
 * Commands are always executed on the "btlespp" channel of the associated secured object.
 */
public class CylinderAccessLock extends JsonAccessDevice implements AccessLock {
    private static final String DEFAULT_COMMAND_ID = "tokn";
    private static final Logger LOG = LoggerFactory.getLogger(CylinderAccessLock.class);

    private final BlueIDMobileDevice device;

    public CylinderAccessLock(JSONObject json, BlueIDMobileDevice device) throws JSONException {
        super(json.toString());
        this.device = device;
    }


    private CommandExecutionResponse executeOnChannel(String commandId, String channelId, byte[] cmdData) throws AuthorizationException, LockNotAssociatedException, RemoteException, SecuredObjectCommandException {
        SecuredObject securedObject = getSecuredObject();
        if (securedObject == null) {
            throw new LockNotAssociatedException("No cylinder associated with this lock!");
        }

        // The no-argument overload passes null here, so executeCommand() always runs the "tokn"
        // command.
        if (commandId == null) {
            commandId = DEFAULT_COMMAND_ID;
        }

        Command command = securedObject.getCommandById(commandId);
        if (command == null) {
            throw new IllegalArgumentException("No key exists for command '" + commandId + "'");
        }

        // Channel lookup needs the resolved Command, so the command check must come first; a null
        // channel raises an unchecked IllegalArgumentException that names both ids, and it is not
        // in the throws clause.
        Channel channel = securedObject.getChannelForCommand(channelId, command);
        if (channel == null) {
            throw new IllegalArgumentException("No key exists for command '" + commandId + "' and channel '" + channelId + "'");
        }

        // cmdData stays null for the overloads that take no data and is handed to the device
        // unchanged.
        return device.executeCommand(securedObject, channel, command, cmdData);
    }

    @Override
    public CommandExecutionResponse executeCommand() throws AuthorizationException, LockNotAssociatedException, RemoteException, SecuredObjectCommandException {
        return executeOnChannel(null, "btlespp", null);
    }

    @Override
    public CommandExecutionResponse executeCommand(String commandId) throws AuthorizationException, LockNotAssociatedException, RemoteException, SecuredObjectCommandException {
        return executeOnChannel(commandId, "btlespp", null);
    }

    @Override
    public CommandExecutionResponse executeCommand(String commandId, byte[] commandData) throws AuthorizationException, LockNotAssociatedException, RemoteException, SecuredObjectCommandException {
        return executeOnChannel(commandId, "btlespp", commandData);
    }

    @Override
    public String getId() {
        return optString("cylinderId");
    }

    @Override
    public SecuredObject getSecuredObject() {
        // Looked up on each call rather than stored, so the result follows whatever the device
        // currently holds for this id; null here makes executeOnChannel throw
        // LockNotAssociatedException.
        return device.getSecuredObjectById(getId());
    }

    @Override
    public String toString() {
        // The full superclass form appears only while the logger is enabled; otherwise only id,
        // name and description are shown.
        if (LOG.isEnabled()) {
            return super.toString();
        }
        else {
            return "AccessLock {id=" + getId() + ",name=" + getName() + ",description=" + getDescription() + "}";
        }
    }
}
