package scan;

import java.util.Arrays;

/**
 * The service data a parser found in an advertisement: [length, 0, lock id ...], the length
 * counting the lock id bytes.
 */
public class Codec {
    private final byte[] data;

    public Codec(byte[] data) {
        this.data = data;
    }

    /**
     * The lock id the advertisement carries; shorter when the data ends before the length says.
     */
    public byte[] getLockId() {
        int end = Math.min(data.length, 2 + (data[0] & 0xFF));
        return Arrays.copyOfRange(data, Math.min(2, end), end);
    }
}
