/*
 * Static helpers around the codecs: encode and decode run a Codec over in-memory byte streams, so
 * their arrays begin with Codec's version byte, while encodeRecord writes one attribute through a
 * PrimitiveWriter without passing through Codec.write. toPayload wraps raw record arrays as
 * attributes, and fromHex and toHex convert between bytes and hex text.
 */
package app.keycontainer;

import app.model.ProtocolPayload;
import app.model.Attribute;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import net.dalsalix.mc.tlcp.ProtocolException;

/**
 * Useful method for codecs
 */
public class ProtocolCodec {

    /// Encodes a value into a byte array
    public static <T> byte[] encode(final Codec<T> codec, final T value) throws ProtocolException {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();

        codec.write(output, value);
        return output.toByteArray();
    }

    public static byte[] encodePayload(final ProtocolPayload protocolPayload) throws ProtocolException {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();

        new AttributeListCodec().write(output, protocolPayload);
        return output.toByteArray();
    }

    public static byte[] encodeRecord(Attribute record) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        PrimitiveWriter protocolWriter = new PrimitiveWriter(output);
        AttributeListCodec.writeAttribute(protocolWriter, record);
        return output.toByteArray();
    }

    public static ProtocolPayload toPayload(List<byte[]> records) {
        // A null list maps to a null payload rather than an empty one.
        if (records == null) {
            return null;
        }

        List<Attribute> recordValues = new ArrayList<Attribute>();
        for (byte[] recordBytes : records) {
            // Each raw array becomes an attribute whose first two fields are null.
            recordValues.add(new Attribute(null, null, recordBytes));
        }
        return new ProtocolPayload(recordValues);
    }

    /// Decodes a value from a byte array
    public static <T> T decode(final byte[] data, final Codec<T> codec) {
        // Codec.read can raise ProtocolException without declaring it, so it passes through here
        // undeclared; readLockState catches it as Exception for that reason.
        return codec.read(new ByteArrayInputStream(data));
    }

    public static byte[] fromHex(final String hexString) {
        if (hexString == null) {
            throw new IllegalArgumentException();
        }

        final int length = hexString.length();
        // Odd lengths are rejected; each pair is then parsed base 16 in either case, so non-hex
        // characters also raise NumberFormatException. For example, "0aff" yields {0x0a, (byte)
        // 0xff}, that is 10 and -1.
        if ((length % 2) != 0) {
            throw new NumberFormatException();
        }

        final int byteLength = (length / 2);
        final byte[] data = new byte[byteLength];

        for (int i = 0; i < byteLength; i++) {
            final int chunkStart = (i * 2);

            data[i] = (byte)Integer.parseInt(
                hexString.substring(chunkStart, chunkStart + 2), 16
            );
        }

        return data;
    }

    public static String toHex(final byte[] data) {
        return toHex(data, null);
    }

    public static String toHex(final byte[] data, final String separator) {
        // Each byte becomes two lowercase hex digits, negative bytes shown as their unsigned
        // value, and the separator goes only between bytes. For example, {10, -1} with ":" gives
        // "0a:ff", and an empty array gives "".
        final StringBuilder sb = new StringBuilder(data.length * 2);
        final Formatter formatter = new Formatter(sb);
        boolean first = true;

        for (byte b : data) {
            if ((separator != null) && !first) {
                // Flushing keeps the formatter's output and the directly appended separator in
                // order within the shared builder.
                formatter.flush();
                sb.append(separator);
            }

            formatter.format("%02x", b);
            first = false;
        }

        formatter.close();

        return sb.toString();
    }

}
