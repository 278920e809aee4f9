/*
 * Checks HexFormatter: unsigned upper-case byte pairs joined by dashes after a (0x) prefix, and
 * empty output for null or empty input.
 */
package hex

import org.junit.Assert.assertEquals
import org.junit.Test

class HexFormatterTest {
    @Test fun formatsUnsignedUpperCaseWithDashes() {
        assertEquals("(0x) 2F-0A-FF-80", HexFormatter.toHexString(byteArrayOf(0x2F, 0x0A, -1, -128)))
        assertEquals("", HexFormatter.toHexString(null))
        assertEquals("", HexFormatter.toHexString(ByteArray(0)))
    }
}
