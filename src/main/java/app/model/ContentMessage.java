/*
 * Carries content bytes as its body under type code 0x0b, with null header data and no flag.
 */
package app.model;

public class ContentMessage extends Message {

    private final byte[] content;

    public ContentMessage(final byte[] content) {
        super(null, false);
        this.content = content;
    }

    public byte[] content() {
        return content;
    }
}
