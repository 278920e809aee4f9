/*
 * Wraps an input stream so that every byte read through it is also written to an output stream.
 * Both the single-byte and the array read go through the three-argument read, which copies exactly
 * the bytes it returns. Skipped bytes never reach the output. mark is refused, while reset goes
 * straight to the source. keepOpen decides whether close also closes the input; close never closes
 * the output.
 */
package app.log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Represents an input stream that also writes all read bytes into an
 * output stream.
 *
 */
public class TeeInputStream extends InputStream {

    private final InputStream input;
    private final OutputStream output;
    private final boolean keepOpen;

    public TeeInputStream(
            InputStream input,
            OutputStream output,
            boolean keepOpen) {
        this.input = input;
        this.output = output;
        this.keepOpen = keepOpen;
    }

    @Override
    public int available() throws IOException {
        return this.input.available();
    }

    @Override
    public void close() throws IOException {
        super.close();
        if (!this.keepOpen) {
            this.input.close();
        }
    }

    @Override
    public void mark(int readLimit) {
        // Don't pass away the call.
        // The output stream is forwardly moved and can't be reset.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read() throws IOException {
        byte[] buf = new byte[1];
        // Routing through the array read makes single-byte reads reach the output too; any result
        // below 1 becomes -1.
        if (this.read(buf) < 1) {
            return -1;
        }

        // Masks to 0..255, e.g. the byte -1 is returned as 255, so data is never mistaken for end
        // of stream.
        return buf[0] & 0xff;
    }

    @Override
    public int read(byte[] buf) throws IOException {
        return this.read(buf, 0, buf.length);
    }

    @Override
    public int read(byte[] buf, int offset, int length) throws IOException {
        int bytesRead = this.input.read(buf, offset, length);
        // Only positive counts are copied, so end of stream (-1) and zero-length reads write
        // nothing.
        if (bytesRead > 0) {
            this.output.write(buf, offset, bytesRead);
        }
        return bytesRead;
    }

    @Override
    public synchronized void reset() throws IOException {
        this.input.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        return this.input.skip(byteCount);
    }
}
