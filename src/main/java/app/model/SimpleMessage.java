package app.model;

/**
 * A message without a body: only the header's direct data and flag.
 */
public class SimpleMessage extends Message {

    public SimpleMessage(final byte[] data, final boolean flagged) {
        super(data, flagged);
    }
}
