/*
 * A Channel that holds only its id and always reports NOT_SUPPORTED, with a null enabling action
 * and empty permission lists.
 */
package net.solmedex;

import java.util.Collections;
import java.util.List;

import net.solmedex.sdk.api.Channel;

public class UnsupportedChannel implements Channel {

    private String channelId;
    public UnsupportedChannel(String channelId) {
        this.channelId = channelId;
    }

    @Override
    public String getActionToEnableChannel() {
        // Null means there is no action that could enable this channel.
        return null;
    }

    @Override
    public ChannelStatus getChannelStatus() {
        return ChannelStatus.NOT_SUPPORTED;
    }

    @Override
    public String getId() {
        return this.channelId;
    }

    @Override
    public List<String> getRequiredPermissions() {
        return Collections.emptyList();
    }

    @Override
    public List<String> getUserDeactivatedPermissions() {
        return Collections.emptyList();
    }
}
