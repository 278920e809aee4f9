package net.solmedex;

public final class ValueUtils {
    private ValueUtils() {
    }

    /**
     * True only for "true", ignoring case; null is false.
     */
    public static boolean toBoolean(String value) {
        return Boolean.parseBoolean(value);
    }
}
