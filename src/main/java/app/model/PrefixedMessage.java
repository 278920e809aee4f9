package app.model;

/**
 * An optional value and a payload of at most 255 bytes.
 */
public class PrefixedMessage extends Message {

    private final Integer value;
    private final byte[] payload;

    public PrefixedMessage(final Integer value, final byte[] payload) {
        super(null, false);
        this.value = value;
        this.payload = payload;
    }

    public Integer value() {
        return value;
    }

    public byte[] payload() {
        return payload;
    }
}
