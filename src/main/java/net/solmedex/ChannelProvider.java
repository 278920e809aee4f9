/*
 * Maps channel ids to the two channels it offers and builds a connector for a secured object over
 * the chosen one. The NFC channel holds the NFC handler as its attachment, so it reports AVAILABLE
 * and can create connectors only after setNfcHandler has been called with a non-null handler.
 * Bluetooth LE connectors are addressed from the secured object's local name and service UUID.
 */
package net.solmedex;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import net.solmedex.sdk.api.Channel;
import net.solmedex.sdk.api.SecuredObject;
import net.solmedex.sdk.api.exceptions.ConnectException;
import net.solmedex.sdk.api.ontouch.NFCHandler;

/**
 * The channels this device offers ("btlespp", "nfcpki") and the connectors that reach a secured
 * object over them.
 */
public class ChannelProvider {
    public static final String NFC_ID = "nfcpki";

    private final BtleSppChannel btleSpp;
    /**
     * NFC channel whose attachment is the NFCHandler; setting it to null makes the channel
     * DISABLED again.
     */
    private final AttachedChannel nfc = new AttachedChannel() {
        private Object attachment;

        @Override
        public Object getAttachment() {
            return attachment;
        }

        @Override
        public void setAttachment(Object value) {
            attachment = value;
        }

        @Override
        public String getId() {
            return NFC_ID;
        }

        @Override
        public ChannelStatus getChannelStatus() {
            return attachment != null ? ChannelStatus.AVAILABLE : ChannelStatus.DISABLED;
        }

        @Override
        public String getActionToEnableChannel() {
            return android.provider.Settings.ACTION_NFC_SETTINGS;
        }

        @Override
        public List<String> getRequiredPermissions() {
            return Collections.singletonList(android.Manifest.permission.NFC);
        }

        @Override
        public List<String> getUserDeactivatedPermissions() {
            // Reports no denied permissions, so NFC never shows up as blocked by the user.
            return Collections.emptyList();
        }
    };

    public ChannelProvider(Context context) {
        this.btleSpp = new BtleSppChannel(context);
    }

    /**
     * Null for a channel this device does not have.
     */
    public Channel getChannel(String id) {
        // Any id other than the two constants, null included, gives null.
        if (BtleSppChannel.ID.equals(id)) {
            return btleSpp;
        }
        if (NFC_ID.equals(id)) {
            return nfc;
        }
        return null;
    }

    public void setNfcHandler(NFCHandler handler) {
        nfc.setAttachment(handler);
    }

    /**
     * A new connector to the secured object over the channel. Bluetooth LE addresses it as
     * "ble://localName/serviceUuid".
     */
    public ConnectionProvider createConnector(Channel channel, SecuredObject securedObject) throws ConnectException {
        if (BtleSppChannel.ID.equals(channel.getId())) {
            BleConnection connection = new BleConnection(
                    "ble://" + securedObject.getLocalName() + "/" + securedObject.getServiceUuid());
            connection.handleChannel(btleSpp);
            return connection;
        }
        if (NFC_ID.equals(channel.getId()) && nfc.getAttachment() != null) {
            // The handler is captured now, so a later setNfcHandler does not change connectors
            // already made.
            final NFCHandler handler = (NFCHandler) nfc.getAttachment();
            return new AbstractConnector() {
                @Override
                protected StreamConnection createConnection() {
                    // Each new connection is registered with the handler, so data the handler
                    // receives reaches the newest connection.
                    NfcConnection connection = new NfcConnection(handler);
                    handler.setConnection(connection);
                    return connection;
                }

                // Has no effect on NFC connections.
                @Override
                public void setTimeout(long timeout) {
                }
            };
        }
        // Reached for an unknown channel id and for NFC while no handler is attached.
        throw new ConnectException("channel " + channel.getId() + " is not available");
    }
}
