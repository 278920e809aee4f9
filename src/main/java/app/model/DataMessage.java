package app.model;

/**
 * Its bytes are the body; the header's direct data stays empty.
 */
public class DataMessage extends Message {

    private final byte[] body;

    public DataMessage(final byte[] body) {
        super(null, false);
        this.body = body;
    }

    public byte[] body() {
        return body;
    }
}
