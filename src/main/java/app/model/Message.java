package app.model;

/**
 * A lock command message. The direct data and the flag go into the message header; the subclasses
 * add the body that CommandCodec writes for their type.
 */
public abstract class Message {

    private final byte[] data;
    private final boolean flagged;

    protected Message(final byte[] data, final boolean flagged) {
        this.data = data;
        this.flagged = flagged;
    }

    public byte[] data() {
        return data;
    }

    public boolean isFlagged() {
        return flagged;
    }
}
