/*
 * Thin wrappers over Iso8601: formatting maps a null date to null, and parsing passes the text
 * straight through.
 */
package app.log;

import java.util.Date;

public class IsoDates {

    public static Date parseDate(String v) {
        return Iso8601.parseDate(v);
    }

    public static String formatDate(Date v) {
        if (v == null) {
            return null;
        }

        return Iso8601.format(v);
    }
}
