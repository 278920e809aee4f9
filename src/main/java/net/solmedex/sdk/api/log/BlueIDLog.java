package net.solmedex.sdk.api.log;

/**
 * Log tag and level of the SDK's Android log output.
 */
public final class BlueIDLog {
    /**
     * The lowest android.util.Log priority written: 4 (INFO).
     */
    public static int minLevel = 4;

    private BlueIDLog() {
    }

    public static boolean isLevelAllowed(int priority) {
        return priority >= minLevel;
    }

    public static String getLogTag() {
        return "solmedex";
    }
}
