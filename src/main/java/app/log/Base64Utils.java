/*
 * Thin wrappers over Android Base64: decoding uses the default flag set, and both encoders produce
 * single-line output, with encodeUrlSafe also switching to the URL-safe alphabet.
 */
package app.log;

import android.util.Base64;

public class Base64Utils {
    public static byte[] decode(String input) {
        return Base64.decode(input, 0);
    }

    public static String encode(byte[] input) {
        return encodeWithFlags(input, false);
    }

    // NO_WRAP, optionally combined with URL_SAFE
    private static String encodeWithFlags(byte[] input, boolean urlSafe) {
        int flags = 2;
        if (urlSafe) {
            flags = 10;
        }
        return Base64.encodeToString(input, flags);
    }

    public static String encodeUrlSafe(byte[] input) {
        return encodeWithFlags(input, true);
    }
}
