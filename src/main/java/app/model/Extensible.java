package app.model;

/**
 * A message with optional extra data; the lock answers with a {@link Builder} holding its own
 * extra data.
 */
public abstract class Extensible extends Message {

    private final byte[] extraData;

    protected Extensible(final byte[] extraData) {
        super(null, false);
        this.extraData = extraData;
    }

    public byte[] extraData() {
        return extraData;
    }

    public static class Builder {

        private final byte[] extraData;

        public Builder(final byte[] extraData) {
            this.extraData = extraData;
        }

        public byte[] extraData() {
            return extraData;
        }
    }
}
