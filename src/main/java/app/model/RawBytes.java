/*
 * Wraps a byte array; getBytes returns the very array the constructor received.
 */
package app.model;

public class RawBytes {

    private final byte[] bytes;

    public RawBytes(final byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
