package app.model;

/**
 * A message without a body; the lock answers with a {@link Result}: the user data and whether
 * more records remain.
 */
public class PushMessage extends Message {

    public PushMessage(final byte[] data, final boolean flagged) {
        super(data, flagged);
    }

    public static class Result {

        private final boolean hasMore;
        private final byte[] userData;

        public Result(final boolean hasMore, final byte[] userData) {
            this.hasMore = hasMore;
            this.userData = userData;
        }

        public boolean hasMore() {
            return hasMore;
        }

        public byte[] userData() {
            return userData;
        }
    }
}
