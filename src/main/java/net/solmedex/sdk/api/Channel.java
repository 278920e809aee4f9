package net.solmedex.sdk.api;

import java.util.List;

/**
 * A way to reach a secured object, such as "btlespp" (Bluetooth LE) or "nfcpki" (NFC).
 */
public interface Channel {

    enum ChannelStatus {
        AVAILABLE,
        DISABLED,
        NOT_SUPPORTED
    }

    String getId();

    ChannelStatus getChannelStatus();

    /**
     * The intent action that lets the user enable the channel, or null.
     */
    String getActionToEnableChannel();

    List<String> getRequiredPermissions();

    List<String> getUserDeactivatedPermissions();
}
