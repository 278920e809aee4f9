package app.numbers;

/**
 * Unsigned big-endian numbers of the lock protocol: 16-bit ints, 32-bit ints and 48-bit dates.
 */
public class NumberBytes {

    private static long toUnsigned(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    private static byte[] fromUnsigned(long value, int size) {
        byte[] bytes = new byte[size];
        for (int i = size - 1; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>>= 8;
        }
        return bytes;
    }

    public static int toUInt16(byte[] bytes) {
        return (int) toUnsigned(bytes);
    }

    public static long toUInt32(byte[] bytes) {
        return toUnsigned(bytes);
    }

    public static long toUInt48(byte[] bytes) {
        return toUnsigned(bytes);
    }

    /** Two bytes, as toUInt16 reads them. */
    public static byte[] fromInt(int value) {
        return fromUnsigned(value, 2);
    }

    /** Six bytes, as toUInt48 reads them. */
    public static byte[] fromLong(long value) {
        return fromUnsigned(value, 6);
    }
}
