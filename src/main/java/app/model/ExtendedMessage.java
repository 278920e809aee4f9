package app.model;

/**
 * Two integers and optional extra bytes; the two subclasses differ only in their type code.
 */
public abstract class ExtendedMessage extends Message {

    private final int first;
    private final int second;
    private final byte[] extra;

    protected ExtendedMessage(final int first, final int second, final byte[] extra) {
        super(null, false);
        this.first = first;
        this.second = second;
        this.extra = extra;
    }

    public int first() {
        return first;
    }

    public int second() {
        return second;
    }

    public byte[] extra() {
        return extra;
    }
}
