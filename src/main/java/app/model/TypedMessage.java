package app.model;

/**
 * Type 1 to 3 and a subtype, 1 by default.
 */
public class TypedMessage extends Message {

    private final int type;
    private final int subtype;

    public TypedMessage(final int type, final int subtype) {
        this(type, subtype, null);
    }

    /** With direct data, written after the type code. */
    public TypedMessage(final int type, final int subtype, final byte[] data) {
        super(data, false);
        this.type = type;
        this.subtype = subtype;
    }

    public int type() {
        return type;
    }

    public int subtype() {
        return subtype;
    }
}
