package net.solmedex;

import java.io.InputStream;

/**
 * Reads what the secured object sent, blocking until data arrives or the buffer is closed.
 */
class ConnectionInputStream extends InputStream {
    private final BlockingByteBuffer buffer;

    ConnectionInputStream(BlockingByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public int read() {
        byte[] one = new byte[1];
        int n = read(one, 0, 1);
        return n < 0 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) {
        if (len == 0) {
            return 0;
        }
        return buffer.read(b, off, len);
    }

    @Override
    public int available() {
        return buffer.available();
    }

    @Override
    public void close() {
        buffer.close();
    }
}
