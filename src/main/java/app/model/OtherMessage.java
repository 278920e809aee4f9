package app.model;

/**
 * A message without a body: only the header's direct data and flag.
 */
public class OtherMessage extends Message {

    public OtherMessage(final byte[] data, final boolean flagged) {
        super(data, flagged);
    }
}
