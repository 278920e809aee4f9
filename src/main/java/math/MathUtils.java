package math;

/**
 * Integer arithmetic that rounds toward negative infinity.
 */
public final class MathUtils {
    private MathUtils() {
    }

    public static long floorDiv(long dividend, long divisor) {
        return Math.floorDiv(dividend, divisor);
    }
}
