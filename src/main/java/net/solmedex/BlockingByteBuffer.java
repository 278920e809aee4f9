/*
 * Passes bytes from writer threads to reader threads through a fixed 2048-byte array, guarded by
 * the object's monitor. Reads block while the array is empty, writes block until the whole array
 * fits, and every change calls notifyAll to wake the other side. Once close has been called, read
 * returns -1.
 */
package net.solmedex;

public class BlockingByteBuffer {
    private byte[] buffer = new byte[2048];
    private int count = 0;
    private boolean closed = false;

    public synchronized int available() {
        return count;
    }

    /**
     * Returns up to len bytes, taken from the front of the buffer.
     */
    public synchronized int read(byte[] b, int off, int len) {
        while (count == 0 && !closed) {
            try {
                wait();
            } catch (InterruptedException e) {
                throw sneakyThrow(e);
            }
        }
        if (closed) {
            return -1;
        }
        int readLen = Math.min(count, len);
        System.arraycopy(buffer, 0, b, off, readLen);
        // Shifts the unread bytes to index 0, so valid data always occupies positions 0 to count -
        // 1.
        System.arraycopy(buffer, readLen, buffer, 0, count - readLen);
        count -= readLen;
        notifyAll();
        return readLen;
    }

    public synchronized void write(byte[] b) throws InterruptedException {
        // Waits until the whole array fits; a write is never split.
        while (count + b.length > buffer.length) {
            try {
                wait();
            } catch (InterruptedException e) {
                throw sneakyThrow(e);
            }
        }
        System.arraycopy(b, 0, buffer, count, b.length);
        count += b.length;
        notifyAll();
    }

    public synchronized void close() {
        this.closed = true;
        notifyAll();
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
