package net.solmedex;

import java.nio.ByteBuffer;
import java.util.UUID;

public final class UuidMaskUtils {

    /**
     * Mask used by {@link #applyMask(UUID)} and {@link #matchesMask(UUID, UUID)}.
     */
    public static final UUID maskLow = UUID.fromString("FFFFFFFF-0000-FFFF-FFFF-FFFFFFFFFFFF");

    public static final UUID maskHigh = UUID.fromString("FFFFFFFF-0010-FFFF-FFFF-FFFFFFFFFFFF");

    /**
     * lhs is masked first, so only its bytes 4 and 5 survive. All other bytes become 0xFF and are
     * taken from rhs. Example: lhs ..-1234-.., rhs ..-0000-.. gives rhs with 1234 in the third
     * group.
     */
    public static UUID merge(UUID lhs, UUID rhs) {
        byte[] lhsValue = toBytes(applyMask(lhs));
        byte[] rhsValue = toBytes(rhs);

        byte[] result = new byte[lhsValue.length];
        for (int i =0; i < result.length; i++) {
            byte lhsByteValue = lhsValue[i];
            // (byte)255 is -1. A lhs byte 4 or 5 that is itself 0xFF also takes the rhs byte
            // instead of OR-ing.
            if (lhsByteValue == (byte)255) {
                result[i] = rhsValue[i];
            }
            else {
                result[i] = (byte) (lhsValue[i] | rhsValue[i]);
            }
        }
        return fromBytes(result);

    }

    /**
     * Expects 16 big-endian bytes. The first 8 are the most significant bits.
     */
    private static UUID fromBytes(byte[] bytes) {
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        long high = buf.getLong();
        long low = buf.getLong();
        return new UUID(high, low);
    }

    public static byte[] toBytes(UUID uuid) {
        ByteBuffer buf = ByteBuffer.wrap(new byte[16]);
        buf.putLong(uuid.getMostSignificantBits());
        buf.putLong(uuid.getLeastSignificantBits());
        return buf.array();
    }

    /**
     * Applies the mask to a UUID
     * @param uuid the UUID to mask
     * @return the masked UUID
     */
    public static UUID applyMask(UUID uuid) {
        byte[] uuidBytes = toBytes(uuid);
        byte[] result = new byte[16];

        byte[] masked = toBytes(maskLow);

        for (int i = 0; i < masked.length; i++) {
            result[i] = (byte)(uuidBytes[i] | masked[i]);
        }
        return fromBytes(result);
    }

    /**
     * Checks if a UUID matches the reference UUID, either exactly or
     * after the mask has been applied to the compared UUID.
     * @param reference the reference id that defines the mapping
     * @param comparedTo the id to compare to
     * @return true if the ids match
     */
    public static boolean matchesMask(UUID reference, UUID comparedTo) {
        if (comparedTo.equals(reference)) return true;

        byte[] referenceBytes = toBytes(reference);
        byte[] compareBytes = toBytes(comparedTo);
        // AND with maskLow clears bytes 4 and 5 of comparedTo. So reference must hold 0000 in its
        // third group, and then it matches any id that differs only there.
        byte[] mask = toBytes(maskLow);

        for (int i =0; i < mask.length; i++) {
            //  apply the mask and compare to the key value
            byte compare = (byte)(compareBytes[i] & mask[i]);
            if (compare != referenceBytes[i]) {
                return false;
            }
        }
        return true;
    }
}
