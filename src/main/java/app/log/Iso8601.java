package app.log;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Iso8601 {

    /**
     * Dashes and colons are optional, so the basic and extended forms both match. Seconds and
     * fraction are optional, and a zone may only follow a time.
     */
    private static final Pattern PATTERN = Pattern.compile(
            "^(-?\\d{4})-?(\\d{2})-?(\\d{2})" + // YYYY-MM-DD
                    "(T(\\d{2}):?(\\d{2}):?" + // Thh:mm
                    "((\\d{2})([.,](\\d+))?)?" + // .ss.sss
                    "(Z|(([+-]\\d{2})(:?(\\d{2}))?))?)?$"); // Z, -05 or -0530 or -05:30

    /**
     * A null string means the optional group was absent: fb is returned, or parsing fails when fb
     * is null (a required field). A leading "+" is stripped before parsing.
     */
    private static int parseBoundedInt(String s, int lowerBound, int upperBound, Integer fb) {
        if (s == null) {
            if (fb == null) {
                throw new NumberFormatException();
            }

            return fb;
        }

        int value = Integer.parseInt(s.startsWith("+") ? s.substring(1) : s, 10);
        if (value >= lowerBound && value <= upperBound) {
            return value;
        }

        throw new NumberFormatException();
    }

    /**
     * Formats the specified date to a string in the ISO 8601 format.
     *
     * @param date Date to format.
     * @return ISO 8601 representation.
     */
    public static String format(Date date) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        return format(calendar);
    }

    public static String format(GregorianCalendar calendar) {
        // Calendar months are zero-based, hence the +1.
        String datetime = String.format("%04d-%02d-%02dT%02d:%02d:%02d.%03d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND),
                calendar.get(Calendar.MILLISECOND));

        TimeZone timeZone = calendar.getTimeZone();
        if (timeZone != null) {
            int offset = timeZone.getOffset(calendar.getTimeInMillis());
            // Hours keep the sign via %+03d, and minutes use the absolute value. An offset of
            // -19800000 ms gives -5 and 330 % 60 = 30, so "-05:30".
            datetime += String.format("%+03d:%02d",
                    offset / (1000 * 60 * 60),
                    Math.abs(offset) / (1000 * 60) % 60);
        }

        return datetime;
    }

    /**
     * Parses a string representing a date value in ISO 8601 format, and then
     * returns a calendar with the parsed date and time.
     *
     * @param text The string value to parse.
     * @return A new calendar instance at the specified value.
     * @throws java.lang.NumberFormatException If the value is invalid.
     */
    public static GregorianCalendar parseCalendar(String text) {
        Matcher m = PATTERN.matcher(text);
        if (m == null || !m.matches()) {
            throw new NumberFormatException();
        }

        int year = parseBoundedInt(m.group(1), -9999, 9999, null);
        int month = parseBoundedInt(m.group(2), 1, 12, null);
        int day = parseBoundedInt(m.group(3), 1, 31, null);

        int hour = parseBoundedInt(m.group(5), 0, 23, 0);
        int minute = parseBoundedInt(m.group(6), 0, 59, 0);
        int second = parseBoundedInt(m.group(8), 0, 59, 0);

        // Harmonize milliseconds to 3 digits.
        String ms = m.group(10);
        // The fraction is padded or cut to three digits: ".5" gives 500 and ".123456" gives 123.
        int millisecond = ms == null ? 0 :
                parseBoundedInt((ms + "000").substring(0, 3), 0, 999, 0);

        // The timezone: Z, -05, -0530 or -05:30
        String timezone = m.group(11);

        // Years 0 and below pass the pattern and the bounds but are rejected here.
        if (year < 1) {
            throw new NumberFormatException("year not supported");
        }

        GregorianCalendar calendar = new GregorianCalendar();

        // Prevent current date/time from bleeding into calendar.
        calendar.clear();

        if (timezone != null) {
            // A zone of "-05" becomes the custom zone "GMT-05". The DST offset is zeroed because
            // the offset is fixed.
            calendar.setTimeZone("Z".equals(timezone) ?
                    TimeZone.getTimeZone("GMT") : TimeZone.getTimeZone("GMT" + timezone));
            calendar.set(Calendar.DST_OFFSET, 0);
        }

        calendar.set(year, month - 1, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar;
    }

    /**
     * Parses a string representing a date value in ISO 8601 format, and then
     * returns the date instance.
     *
     * @param text The string value to parse.
     * @return A new date instance at the specified date and time.
     * @throws java.lang.NumberFormatException If the value is invalid.
     */
    public static Date parseDate(String text) {
        GregorianCalendar cal = parseCalendar(text);
        // Non-lenient, so getTime rejects impossible combinations that the 1–31 day bound lets
        // through, such as day 30 of month 2. These become NumberFormatException.
        cal.setLenient(false);
        try {
            return cal.getTime();
        } catch (IllegalArgumentException e) {
            throw new NumberFormatException();
        }
    }
}
