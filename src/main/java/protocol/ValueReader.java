package protocol;

/**
 * Reads the values a lock returns.
 */
public class ValueReader {

    /** A key and value the lock returned. */
    public static class Result {

        private final byte[] key;
        private final byte[] value;

        public Result(byte[] key, byte[] value) {
            this.key = key;
            this.value = value;
        }

        public byte[] getKey() {
            return key;
        }

        public byte[] getValue() {
            return value;
        }
    }
}
