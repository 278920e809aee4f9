/*
 * Small stream helpers: reading a stream to its end or to an exact length, closing without
 * exceptions, and reading or writing 32-bit big-endian integers.
 */
package net.solmedex;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {
    private IoUtils() {
    }

    /**
     * Reads the stream to its end.
     */
    public static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // A single read may return fewer bytes than the buffer holds, so reading goes on until -1.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Reads exactly length bytes; EOFException if the stream ends first.
     */
    public static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int off = 0;
        while (off < length) {
            // Asks only for what is still missing; short reads just loop again.
            int n = in.read(data, off, length - off);
            if (n < 0) {
                // The message gives how many bytes arrived; e.g. 3 of 4 for a stream that ends
                // early.
                throw new EOFException("stream ended after " + off + " of " + length + " bytes");
            }
            off += n;
        }
        return data;
    }

    /**
     * Null is allowed, and an IOException from close is dropped.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * A big-endian 32-bit int.
     */
    public static int readInt(InputStream in) throws IOException {
        byte[] b = readFully(in, 4);
        // E.g. bytes 00 00 01 02 give 258; & 0xFF keeps negative bytes from filling the upper
        // bits.
        return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
    }

    public static void writeInt(OutputStream out, int value) throws IOException {
        // Most significant byte first; the casts keep the low 8 bits of each shift, so 258 is
        // written as 00 00 01 02.
        out.write(new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value});
    }
}
