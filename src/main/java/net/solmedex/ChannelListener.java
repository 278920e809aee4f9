package net.solmedex;

import net.solmedex.sdk.api.Channel;

/**
 * A listener that is notified with a channel.
 */
public interface ChannelListener {
    /**
     * Single abstract method, so a lambda can serve as the listener.
     */
    void handleChannel(Channel channel);
}
