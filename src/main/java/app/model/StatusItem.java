package app.model;

/**
 * One status value a lock reports, already scaled by its kind.
 */
public class StatusItem {

    public enum Kind {
        BATTERY_WARN(1), HUNDREDTHS(2), SIGNED_TENTHS(3);

        private final int code;

        Kind(final int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /** Null for a code this app does not know. */
        public static Kind fromCode(final int code) {
            for (Kind kind : values()) {
                if (kind.code == code) {
                    return kind;
                }
            }
            return null;
        }
    }

    private final Kind kind;
    private final double value;

    public StatusItem(final Kind kind, final double value) {
        this.kind = kind;
        this.value = value;
    }

    public Kind getKind() {
        return kind;
    }

    public double getValue() {
        return value;
    }
}
