package app.model;

/**
 * A record of a lock's response: the attribute type, its data and the value that RecordCodec
 * decoded from the extra bytes (or those bytes themselves).
 */
public class TypedRecord {

    private final byte type;
    private final byte[] data;
    private final Object value;

    public TypedRecord(final byte type, final byte[] data, final Object value) {
        this.type = type;
        this.data = data;
        this.value = value;
    }

    public byte type() {
        return type;
    }

    public byte[] data() {
        return data;
    }

    public Object value() {
        return value;
    }
}
