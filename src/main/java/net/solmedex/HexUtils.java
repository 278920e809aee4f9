/*
 * Turns bytes into upper-case hex text, either run together or with a space between bytes for log
 * output; null input gives the text "null".
 */
package net.solmedex;

public final class HexUtils {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexUtils() {
    }

    public static String toHex(byte[] data) {
        if (data == null) {
            return "null";
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask drops the sign bits the shift carries over; e.g. byte -1 (0xFF) gives 'F'
            // then 'F'.
            out[2 * i] = DIGITS[(data[i] >> 4) & 0xF];
            out[2 * i + 1] = DIGITS[data[i] & 0xF];
        }
        return new String(out);
    }

    /**
     * Hex with a space between bytes, for logs.
     */
    public static String toHexString(byte[] data) {
        String hex = toHex(data);
        // Null has no bytes to space out, so "null" is returned as is.
        if (data == null) {
            return hex;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            if (i > 0) {
                sb.append(' ');
            }
            // Copies one byte's two digits at a time; e.g. "0AFF" becomes "0A FF".
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }
}
