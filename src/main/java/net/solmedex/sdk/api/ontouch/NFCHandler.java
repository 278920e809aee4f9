package net.solmedex.sdk.api.ontouch;

import net.solmedex.NfcConnection;

/**
 * Carries the SDK's data to an NFC reader (sendData) and holds the connection that the reader's
 * data is fed into while a command runs on the "nfcpki" channel.
 */
public abstract class NFCHandler {
    private volatile NfcConnection connection;

    public abstract void sendData(byte[] data);

    public NfcConnection getConnection() {
        return connection;
    }

    public void setConnection(NfcConnection connection) {
        this.connection = connection;
    }
}
