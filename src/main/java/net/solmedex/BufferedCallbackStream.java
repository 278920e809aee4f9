/*
 * Gathers written bytes in an in-memory buffer and hands all of them to the handler's sendData on
 * each flush. Every method holds the instance lock, so a write cannot slip in between sending and
 * clearing.
 */
package net.solmedex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Collects written bytes and hands them to the handler on flush.
 */
public class BufferedCallbackStream extends OutputStream {
    private DeviceBleManager handler;
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();


    BufferedCallbackStream(DeviceBleManager handler) {
        this.handler = handler;
    }

    @Override
    public synchronized void flush() {
        handler.sendData(buffer.toByteArray());
        // Clearing after the send means the next flush carries only later writes; a flush with
        // nothing written still sends an empty array.
        buffer.reset();
    }

    @Override
    public synchronized void write(int b) {
        buffer.write(b);
    }

    @Override
    public synchronized void write(byte[] b) throws IOException {
        buffer.write(b);
    }

    @Override
    public synchronized void write(byte[] b, int off, int len) {
        buffer.write(b, off, len);
    }
}
