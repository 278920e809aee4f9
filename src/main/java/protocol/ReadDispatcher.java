package protocol;

/**
 * The command that reads a record the lock holds for the mobile (after push packages and
 * control events); the lock answers with a Payload.
 */
public class ReadDispatcher extends ProtocolKey {

    /** The record read; empty when the lock holds none. */
    public static class Payload {

        private final byte[] bytes;

        public Payload(byte[] bytes) {
            this.bytes = bytes;
        }

        public byte[] getBytes() {
            return bytes;
        }
    }

    public ReadDispatcher(Boolean requiredMode) {
        super(3, 1, null, requiredMode, false);
    }
}
