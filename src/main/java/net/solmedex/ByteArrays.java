/*
 * Returns a new array holding the first array's bytes followed by the second's.
 */
package net.solmedex;

public final class ByteArrays {

    public static byte[] concat(byte[] bytes, byte[] additional) {
        byte[] result = new byte[bytes.length + additional.length];
        System.arraycopy(bytes, 0, result, 0, bytes.length);
        System.arraycopy(additional, 0, result, bytes.length, additional.length);
        return result;
    }

}
