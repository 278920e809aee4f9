/*
 * Converts between raw bytes and Base64 text using the standard alphabet with '=' padding.
 * Encoding turns each three input bytes into four characters and pads the last group. Decoding
 * first trims trailing whitespace, then decodes the body in four-character groups and leaves the
 * final four characters to decodeFinalQuad, which reads the padding. The static helpers build a
 * fresh codec for each call, and the constructor fills the reverse lookup table before any decode
 * runs.
 */
package net.solmedex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class Base64Codec {

    /**
     * Forward alphabet, indexed by a 6-bit value from 0 to 63.
     */
    private static final byte[] ENCODE_TABLE = new byte[] {
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
        'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
        'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y',
        'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'
    };
    /**
     * Written in place of missing data when encoding, and tested in the last two positions of the
     * final group when decoding.
     */
    private byte padding = (byte)'=';
    /**
     * Reverse table indexed by ASCII code; characters outside the alphabet keep the value 0.
     */
    private final byte[] decodeTable = new byte[128];

    private Base64Codec() {
        initDecodeTable();
    }

    /**
     * Decodes the last group; the padding count picks the output length, e.g. "TWE=" has '=' only
     * in char3 and writes 2 bytes. OutputStream.write keeps only the low 8 bits of each shifted
     * int.
     */
    private int decodeFinalQuad(OutputStream out, char char0, char char1, char char2, char char3) throws IOException {
        if (char2 == padding) {
            byte byte0 = this.decodeTable[char0];
            byte byte1 = this.decodeTable[char1];
            out.write((byte0 << 2) | (byte1 >> 4));
            return 1;
        }
        if (char3 == padding) {
            byte byte0 = this.decodeTable[char0];
            byte byte1 = this.decodeTable[char1];
            byte byte2 = this.decodeTable[char2];
            out.write((byte0 << 2) | (byte1 >> 4));
            out.write((byte1 << 4) | (byte2 >> 2));
            return 2;
        }
        byte byte0 = this.decodeTable[char0];
        byte byte1 = this.decodeTable[char1];
        byte byte2 = this.decodeTable[char2];
        byte byte3 = this.decodeTable[char3];
        out.write((byte0 << 2) | (byte1 >> 4));
        out.write((byte1 << 4) | (byte2 >> 2));
        out.write((byte2 << 6) | byte3);
        return 3;
    }

    private int skipWhitespace(byte[] input, int idx, int max) {
        while (idx < max && isWhitespace((char) input[idx])) {
            idx++;
        }
        return idx;
    }

    private void initDecodeTable() {
        for (int i = 0; i < ENCODE_TABLE.length; i++) {
            this.decodeTable[ENCODE_TABLE[i]] = (byte)i;
        }
    }

    private boolean isWhitespace(char c) {
        return (c == '\n' || c == '\r' || c == '\t' || c == ' ');
    }

    /**
     * Converts the string to UTF-8 bytes, then decodes them with a new codec instance.
     */
    public static byte[] decodeString(String input) {
        return new Base64Codec().decode(input.getBytes(StandardCharsets.UTF_8));
    }

    public static String encodeToString(byte[] input) {
        return new String(new Base64Codec().encode(input), StandardCharsets.UTF_8);
    }

    /**
     * Returns the number of bytes written. Whitespace may appear between characters of the body
     * groups; for "TWE=", end is 4 and max is 0, so the loop is skipped and only the final group
     * is decoded.
     */
    public int decode(byte[] input, int offset, int length, OutputStream out) throws IOException {
        int end = offset + length;
        while (end > offset && isWhitespace((char) input[end - 1])) {
            end--;
        }
        // Bounded by end - 4 so that skipping whitespace never runs into the final group.
        int idx = skipWhitespace(input, offset, end - 4);
        int max = end - 4;
        int c = 0;
        while (idx < max) {
            byte q1 = this.decodeTable[input[idx]];
            idx = skipWhitespace(input, idx + 1, max);
            byte q2 = this.decodeTable[input[idx]];
            idx = skipWhitespace(input, idx + 1, max);
            byte q3 = this.decodeTable[input[idx]];
            idx = skipWhitespace(input, idx + 1, max);
            byte q4 = this.decodeTable[input[idx]];
            out.write((q1 << 2) | (q2 >> 4));
            out.write((q2 << 4) | (q3 >> 2));
            out.write((q3 << 6) | (q4));
            c += 3;
            idx = skipWhitespace(input, idx + 1, max);
        }
        // The final group is always read from the last four non-whitespace positions.
        c += decodeFinalQuad(out, (char)input[max], (char)input[end-3], (char)input[end-2], (char)input[end-1]);
        return c;
    }

    public byte[] decode(byte[] input) {
        try {
            // Initial capacity is only an estimate, since whitespace and padding shrink the real
            // output.
            ByteArrayOutputStream out = new ByteArrayOutputStream(input.length / 4 * 3);
            decode(input, 0, input.length, out);
            return out.toByteArray();
        } catch (Exception e) {
            // Any failure, including an IOException from the stream, is rethrown unchecked.
            throw new IllegalArgumentException("" + e);
        }
    }

    /**
     * Returns the number of characters written, always a multiple of 4. For a 4-byte input, pad is
     * 1: one full group is encoded and the leftover byte adds two characters plus "==".
     */
    public int encode(byte[] input, int offset, int length, OutputStream out) throws IOException {
        byte paddingBytes[] = { padding, padding };
        int pad = (length % 3);
        int max = offset + (length - pad);
        int c = 0;
        for (int i = offset; i < max; i += 3) {
            int c0 = (input[i + 0] & 0xff);
            int c1 = (input[i + 1] & 0xff);
            int c2 = (input[i + 2] & 0xff);
            out.write(ENCODE_TABLE[(c0 >>> 2) & 0x3f]);
            out.write(ENCODE_TABLE[((c0 << 4) | (c1 >>> 4)) & 0x3f]);
            out.write(ENCODE_TABLE[((c1 << 2) | (c2 >>> 6)) & 0x3f]);
            out.write(ENCODE_TABLE[c2 & 0x3f]);
            c += 4;
        }
        switch (pad) {
            case 1:
                int c0 = (input[max] & 0xff);
                out.write(ENCODE_TABLE[(c0 >>> 2) & 0x3f]);
                out.write(ENCODE_TABLE[(c0 << 4) & 0x3f]);
                out.write(paddingBytes);
                c += 4;
                break;
            case 2:
                int c1 = (input[max] & 0xff);
                int c2 = (input[max + 1] & 0xff);
                out.write(ENCODE_TABLE[(c1 >>> 2) & 0x3f]);
                out.write(ENCODE_TABLE[((c1 << 4) | (c2 >>> 4)) & 0x3f]);
                out.write(ENCODE_TABLE[(c2 << 2) & 0x3f]);
                out.write(padding);
                c += 4;
                break;
        }
        return c;
    }

    public byte[] encode(byte[] input) {
        try {
            // Exact output size: (4 + 2) / 3 * 4 = 8 characters for 4 input bytes.
            ByteArrayOutputStream out = new ByteArrayOutputStream((input.length + 2) / 3 * 4);
            encode(input, 0, input.length, out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalArgumentException("", e);
        }
    }
}
