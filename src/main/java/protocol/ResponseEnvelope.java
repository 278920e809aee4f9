package protocol;

/**
 * A response whose content is a value in an envelope.
 */
public class ResponseEnvelope {

    public static class Body {

        private final Object value;

        public Body(Object value) {
            this.value = value;
        }

        public Object getValue() {
            return value;
        }
    }
}
