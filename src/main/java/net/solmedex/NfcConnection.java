/*
 * Connects the SDK's byte streams to an NFC handler. Bytes the SDK writes collect in memory and go
 * to the handler as one message on each flush; bytes the handler passes to dataReceived go into a
 * blocking buffer that the input stream reads from. Closing ends pending reads and unregisters the
 * connection from the handler.
 */
package net.solmedex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.solmedex.sdk.api.ontouch.NFCHandler;

/**
 * The "nfcpki" connection: what the SDK writes goes out through the NFC handler on flush, what the
 * reader sends comes in through dataReceived.
 */
public class NfcConnection implements StreamConnection {
    private final NFCHandler handler;
    private final BlockingByteBuffer buffer = new BlockingByteBuffer();
    private final InputStream in = new ConnectionInputStream(buffer);
    /**
     * Nothing is sent on write; each flush sends all bytes written since the last flush as one
     * message and then empties the buffer.
     */
    private final OutputStream out = new ByteArrayOutputStream() {
        @Override
        public synchronized void flush() {
            handler.sendData(toByteArray());
            reset();
        }
    };

    public NfcConnection(NFCHandler handler) {
        this.handler = handler;
    }

    public void dataReceived(byte[] data) {
        try {
            buffer.write(data);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void closeConnection() {
        // Reads waiting on the buffer end once it is closed.
        buffer.close();
    }

    @Override
    public OutputStream openOutputStream() {
        return out;
    }

    @Override
    public InputStream openInputStream() {
        return in;
    }

    @Override
    public String getName() {
        return "nfcpki";
    }

    @Override
    public void close() {
        closeConnection();
        // Unregisters from the handler, so later incoming data no longer reaches this connection.
        handler.setConnection(null);
    }
}
