package app.model;

/**
 * A message without a body; the lock answers with the key and value of {@link Values}.
 */
public class KeyValueMessage extends Message {

    public KeyValueMessage(final byte[] data, final boolean flagged) {
        super(data, flagged);
    }

    public static class Values {

        private final byte[] key;
        private final byte[] value;

        public Values(final byte[] key, final byte[] value) {
            this.key = key;
            this.value = value;
        }

        public byte[] key() {
            return key;
        }

        public byte[] value() {
            return value;
        }
    }
}
