/*
 * Carries raw bytes as its body under type code 0x09, with no header data.
 */
package app.model;

public class BytesMessage extends Message {

    private final byte[] bytes;

    public BytesMessage(final byte[] bytes) {
        super(null, false);
        this.bytes = bytes;
    }

    public byte[] bytes() {
        return bytes;
    }
}
