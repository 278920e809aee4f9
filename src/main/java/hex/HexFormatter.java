package hex;

/**
 * This class allows us to transform raw byte arrays into human readable hexadecimal strings within a well-defined
 * format: "(0x) " followed by the hex values separated by a dash. The hexadecimal digits in alphabetical order are
 * represented in upper-case.
 * 
 */
public class HexFormatter {

	/** Lookup table to transform a 4bit value to a hexadecimal character. */
	protected static final char[] HEX_CHARS = new String("0123456789ABCDEF").toCharArray();

	/**
	 * Transform given byte array in a human readable hexadecimal string format. Digits are represented in upper-case.
	 * {0x2F, 0x0A} => "(0x) 2F-0A"
	 * 
	 * @param bytes the byte array to be represented as hexadecimal string
	 * @return a human readable, upper-case hexadecimal string representation of byte array, or an empty string if
	 *         the array is null or empty
	 */
	public static String toHexString(byte[] bytes) {
		if ((bytes == null) || (bytes.length == 0)) {
			return "";
		}

		// Two digits per byte plus one dash between neighbours, so 3 bytes need 3 * 3 - 1 = 8
		// chars, e.g. "2F-0A-FF".
		final char[] hexChars = new char[(bytes.length * 3) - 1];

		for (int i = 0; i < bytes.length; i++) {
			// unsigned value
			final int v = bytes[i] & 0xff;

			final int i3 = i * 3;
			int idx = i3;

			// High nibble first; v is unsigned, so v >>> 4 stays within 0..15, e.g. 0x2F gives '2'
			// then 'F'.
			hexChars[idx] = HEX_CHARS[v >>> 4];
			hexChars[++idx] = HEX_CHARS[v & 0x0f];

			// separate bytes with dash border
			if (i != bytes.length - 1) {
				hexChars[++idx] = '-';
			}
		}

		return "(0x) " + new String(hexChars);
	}
}
