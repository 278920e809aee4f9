package net.solmedex.sdk.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A lock or other device this mobile device holds tickets for. Built from the tickets: each ticket
 * grants one command on some channels.
 */
public class SecuredObject {
    private final String id;
    private final String name;
    private final String localName;
    private final UUID serviceUuid;
    private final Map<String, Command> commands = new LinkedHashMap<>();
    private final Map<String, List<Channel>> channelsByCommand = new LinkedHashMap<>();

    public SecuredObject(String id, String name, String localName, UUID serviceUuid) {
        this.id = id;
        this.name = name;
        this.localName = localName;
        this.serviceUuid = serviceUuid;
    }

    public void addCommand(Command command, List<Channel> channels) {
        commands.put(command.getId(), command);
        channelsByCommand.put(command.getId(), channels);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The name the object advertises over Bluetooth LE.
     */
    public String getLocalName() {
        return localName;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public Command getCommandById(String commandId) {
        return commands.get(commandId);
    }

    /**
     * The channel with this id if the command may be sent on it, else null.
     */
    public Channel getChannelForCommand(String channelId, Command command) {
        if (command == null || !channelsByCommand.containsKey(command.getId())) {
            return null;
        }
        for (Channel channel : channelsByCommand.get(command.getId())) {
            if (channel.getId().equals(channelId)) {
                return channel;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "SecuredObject{" + id + ", commands=" + commands.keySet() + "}";
    }
}
