package app.model;

/**
 * A message without a body: only the header's direct data and flag.
 */
public class IdMessage extends Message {

    public IdMessage(final byte[] data, final boolean flagged) {
        super(data, flagged);
    }
}
