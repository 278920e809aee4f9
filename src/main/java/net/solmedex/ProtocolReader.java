package net.solmedex;

import net.solmedex.sdk.api.ontouch.OnTouchConfiguration.OnTouchChannel;

/**
 * Holds the onTouch channel that the configuration asked for, for the channel selection.
 */
public final class ProtocolReader {
    private static volatile OnTouchChannel channel = OnTouchChannel.UNDECIDED;

    private ProtocolReader() {
    }

    public static void setChannel(OnTouchChannel value) {
        channel = value != null ? value : OnTouchChannel.UNDECIDED;
    }

    public static OnTouchChannel getChannel() {
        return channel;
    }
}
