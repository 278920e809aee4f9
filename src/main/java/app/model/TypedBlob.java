/*
 * Pairs an attribute type with its data bytes; both are stored as given and returned by the
 * getters without copying or checks.
 */
package app.model;

/**
 * Unparsed bytes of a known record type.
 */
public class TypedBlob {

    private final AttributeType type;
    private final byte[] data;

    public TypedBlob(final AttributeType type, final byte[] data) {
        this.type = type;
        this.data = data;
    }

    public AttributeType getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }
}
