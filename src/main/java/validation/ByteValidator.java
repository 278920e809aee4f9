package validation;

/**
 * Argument checks for byte arrays.
 */
public class ByteValidator {
    /**
     * Throws IllegalArgumentException for a null or empty array.
     */
    public static void validate(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            throw new IllegalArgumentException("no bytes");
        }
    }
}
