package ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * The lock id from scanned advertisements, through the parser that TapkeyKoinModule builds.
 */
public class BleAdvertisingParserTest {
    private static final String SERVICE = "6e65742e-7470-6b79-2e53-6d6172745779";
    private static final byte[] LOCK_ID = {0x0A, 0x0B, 0x0C, 0x0D};

    /** A scan record: AD structures [length, type, data], then zero padding. */
    static byte[] record(byte[]... structures) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01); // flags
        out.write(0x06);
        for (byte[] s : structures) out.write(s, 0, s.length);
        out.write(new byte[8], 0, 8);
        return out.toByteArray();
    }

    static byte[] ad(int type, int... data) {
        byte[] s = new byte[data.length + 2];
        s[0] = (byte) (data.length + 1);
        s[1] = (byte) type;
        for (int i = 0; i < data.length; i++) s[i + 2] = (byte) data[i];
        return s;
    }

    /** A complete list of 128-bit service UUIDs holding uuid, in its written byte order. */
    static byte[] uuidList(String uuid) {
        byte[] u = UuidUtils.uuidToBytes(uuid);
        byte[] s = new byte[18];
        s[0] = 17;
        s[1] = 7;
        System.arraycopy(u, 0, s, 2, 16);
        return s;
    }

    @Test
    public void lockIdFromServiceUuidAndFromServiceDataFormats() {
        BleAdvertisingParser parser = new BleAdvertisingFormatBuilder().addServiceUuid(SERVICE).build().getAdvertisingParser();

        // The service UUID and, in manufacturer data (company 0x0059), service data [length, 0, id].
        byte[] manufacturer = ad(0xFF, 0x59, 0x00, 0x01, 4, 0, 0x0A, 0x0B, 0x0C, 0x0D);
        assertArrayEquals(LOCK_ID, parser.getLockId(record(uuidList(SERVICE), manufacturer)));
        // Either order; the other form of service data (type 0x81) has no length and a zero first.
        assertArrayEquals(new byte[]{0x0A, 0x0B, 0x0C, 0x0D, 0x0E},
                parser.getLockId(record(ad(0xFF, 0x59, 0x00, 0x81, 0, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E), uuidList(SERVICE))));
        // Service data 0xFD5E: header 0x30 (4 bytes follow, version 0), manufacturer id 0x1234.
        assertArrayEquals(LOCK_ID, parser.getLockId(record(ad(0x16, 0x5E, 0xFD, 0x30, 0x34, 0x12, 0x0A, 0x0B, 0x0C, 0x0D))));

        // No lock id: the service without service data, service data under another service,
        // another version of the 0xFD5E format, a structure running past the record.
        assertNull(parser.getLockId(record(uuidList(SERVICE))));
        assertNull(parser.getLockId(record(uuidList(UuidUtils.withShortCode(SERVICE, "0001")), manufacturer)));
        assertNull(parser.getLockId(record(ad(0x16, 0x5E, 0xFD, 0x31, 0x34, 0x12, 0x0A, 0x0B, 0x0C, 0x0D))));
        assertNull(parser.getLockId(new byte[]{2, 0x01, 0x06, 30, 0x16, 0x5E, (byte) 0xFD, 0x30, 0x34, 0x12, 0x0A}));
    }
}
