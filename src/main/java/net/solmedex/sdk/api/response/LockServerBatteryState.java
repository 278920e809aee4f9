/*
 * Battery levels a lock can report, with a mapping from the lock's raw integer to a level.
 */
package net.solmedex.sdk.api.response;

public enum LockServerBatteryState implements ResponseObject {
    UNKNOWN, GOOD, LOW, CRITICAL;

    /**
     * 0 good, 1 low, 2 critical; any other value is unknown.
     */
    public static LockServerBatteryState getStateForRawValue(int value) {
        switch (value) {
            case 0:
                return GOOD;
            case 1:
                return LOW;
            case 2:
                return CRITICAL;
            // Values such as 3 or -1 give UNKNOWN instead of failing.
            default:
                return UNKNOWN;
        }
    }
}
