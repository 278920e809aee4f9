package app.model;

/**
 * The control event that tells the lock how a command ended.
 */
public class StatusMessage {

    public enum Status {
        Ok(0), Unauthorized(1), Error(2);

        private final int value;

        Status(final int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    private final Status code;

    public StatusMessage(final Status code) {
        this.code = code;
    }

    public Status code() {
        return code;
    }
}
