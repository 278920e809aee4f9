package app.model;

/**
 * One record of a payload. A null type means raw bytes; a non-null array index marks an array
 * element.
 */
public class Attribute {

    private final AttributeType type;
    private final Integer arrayIndex;
    private final byte[] data;

    public Attribute(final AttributeType type, final Integer arrayIndex, final byte[] data) {
        this.type = type;
        this.arrayIndex = arrayIndex;
        this.data = data;
    }

    public AttributeType getType() {
        return type;
    }

    public Integer getArrayIndex() {
        return arrayIndex;
    }

    public byte[] getData() {
        return data;
    }
}
