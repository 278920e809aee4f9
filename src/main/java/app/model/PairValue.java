package app.model;

/**
 * A key reference with a number (the authentication protocol version).
 */
public class PairValue {

    private final byte[] bytes;
    private final int number;

    public PairValue(final byte[] bytes, final int number) {
        this.bytes = bytes;
        this.number = number;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getNumber() {
        return number;
    }
}
