/*
 * Maps the numeric error codes a lock command can return to constants that carry a title and a
 * description. A static map is filled from every constant once the class initializes. That map
 * backs of(), which resolves a code to its constant, or to UNKNOWN_RESPONSE when the code matches
 * none.
 */
package net.solmedex.sdk.api.exceptions;

import java.util.HashMap;
import java.util.Map;

public enum SecuredObjectCommandExceptionCase {

    INVALID_PARAMETER("Invalid Parameter", "An invalid parameter/s is passed with the command.", 0x31),
    UNKNOWN_COMMAND("Unknown Command", "The requested command is not supported by the current version of FW.", 0x32),
    PARAMETER_MISSING("Parameter Missing", "Insufficient parameters passed for the execution of requested command.", 0x33),
    ACTION_FAILED("Action Failed", "Command execution failed due to an internal error.", 0x34),
    TIME_NOT_SET("Time Not Set", "The (RTC) time of the lock is not set.", 0x35),
    ONLINE_DIRECTORY_NOT_AVAILABLE("Online Directory Not Available", "Deprecated response.", 0x36),
    ONLINE_DIRECTORY_REJECTION("Online Directory Rejection", "Deprecated response.", 0x37),
    BUSY("Busy", "This error can happen in multiple cases\n" +
            "1. IN UUZ and PS lock: There does not exist a command handler task responsible for handling all the commands.\n" +
            "2. In ISEO lock: There's already a command being executed.\n" +
            "3. In UUZ locks: Failed/denied access to the UUZ library.", 0x64),
    BATTERY_LOW("Battery Low", "Command execution is successfull, but battery level is low and can cause problems soon", 
            0x80),
    BATTERY_LOW_FAILURE("Battery Low Failure", "Failed to execute a requested command due to critically low battery level.", 
            0x81),
    COMPONENT_NOT_AVAILABLE("Component Not Available", 
            "The executed command is supported by the SDK but not implemented/integrated for the given lock.", 
            0x84),
    PRIVACY_MODE_REJECTION("Privacy Mode Rejection", "Depricated: Command is supported but does not qualify to be executed for the current access/privacy mode.", 
            0x85),
    ALREADY_IN_OFFICE_MODE("Already In Office Mode", "The lock is already unlocked. No need to open it.", 
            0x86),
    HARDWARE_FAILURE("Hardware Failure", "Deprecated command or hardware access needed to execute the command failed", 
            0x87),
    /**
     * UNKNOWN_RESPONSE has empty texts and code 999, which no other constant uses, so of(999) also
     * returns it, through the map.
     */
    UNKNOWN_RESPONSE("", "", 999);




    /**
     * Sized to the number of constants with load factor 1, so all entries fit without a resize.
     */
    private static final Map<Integer, SecuredObjectCommandExceptionCase> map = new HashMap<>(values().length, 1);

    static {
        // The map is filled here rather than in the constructor because enum constants are
        // constructed before this static field is initialized, so map would still be null inside
        // the constructor. Each code is distinct, so no put replaces another entry.
        for (SecuredObjectCommandExceptionCase c : values()) {
            map.put(c.errorCode, c);
        }
    }

    public final String title;
    public final String description;
    public final int errorCode;

    SecuredObjectCommandExceptionCase(final String t, final String d, final int c) {
        title = t;
        description = d;
        errorCode = c;
    }

    /**
     * Looks up a code in the map. A code that matches no constant resolves to UNKNOWN_RESPONSE.
     */
    public static SecuredObjectCommandExceptionCase of(final int code) {
        // For example, of(0x34) returns ACTION_FAILED, while of(0x99) finds no entry and gets
        // UNKNOWN_RESPONSE.
        SecuredObjectCommandExceptionCase val = map.get(code);

        return val == null ? UNKNOWN_RESPONSE : val;
    }

}
