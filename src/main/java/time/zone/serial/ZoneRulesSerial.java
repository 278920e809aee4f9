package time.zone.serial;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.StreamCorruptedException;

import org.threeten.bp.ZoneOffset;

/**
 * The object that is actually written to the stream, tagged by a type byte
 * that tells which rules class it holds.
 *
 */
final class ZoneRulesSerial implements Externalizable {

    /**
     * The type being serialized.
     */
    private byte type;
    /**
     * The object being serialized.
     */
    private Object value;

    /**
     * Constructor.
     *
     * @param type  The type being serialized.
     * @param value The object being serialized.
     */
    ZoneRulesSerial(byte type, Object value) {
        this.type = type;
        this.value = value;
    }

    /**
     * For deserialization only.
     */
    public ZoneRulesSerial() {
    }

    static Object readDispatch(DataInput in) throws IOException {
        byte type = in.readByte();
        return readTyped(type, in);
    }

    /**
     * A first byte of 255 means a full 8-byte long follows. Otherwise three bytes count 900-second
     * steps from -4575744000.
     */
    static long readEpochSecond(DataInput in) throws IOException {
        int first = in.readByte() & 255;
        if (first == 255) {
            return in.readLong();
        } else {
            // Three bytes count 900-second steps from the base epoch second.
            int second = (in.readByte() & 255);
            int third = (in.readByte() & 255);
            // The int sum stays below 0xFF0000, and multiplying by 900L widens to long before it
            // can overflow. A stored count of 5084160 gives epoch second 0.
            return ((first << 16) + (second << 8) + third) * 900L - 4575744000L;
        }
    }

    /**
     * Tags 1, 2 and 3 must match writeTyped and the tags given by writeReplace.
     */
    private static Object readTyped(byte type, DataInput in) throws IOException {
        switch (type) {
            case 1:
                return StandardZoneRules.read(in);

            case 2:
                return ZoneOffsetTransition.read(in);

            case 3:
                return ZoneOffsetTransitionRule.read(in);

            default:
                throw new StreamCorruptedException("Unknown serialized type");
        }
    }

    static ZoneOffset readOffset(DataInput in) throws IOException {
        byte offsetByte = in.readByte();
        // 127 marks a following int of exact seconds. Any other byte counts quarter hours, so -20
        // gives -18000 seconds.
        return offsetByte == 127 ? ZoneOffset.ofTotalSeconds(in.readInt()) : ZoneOffset.ofTotalSeconds(offsetByte * 900);
    }

    static void writeEpochSecond(long epochSecond, DataOutput out) throws IOException {
        // Seconds outside the three-byte range, or not a multiple of 900, use the 9-byte form.
        if (epochSecond < -4575744000L || epochSecond >= 10413792000L || epochSecond % 900L != 0L) {
            out.writeByte(255);
            out.writeLong(epochSecond);
        } else {
            // 0 stores as 5084160, written as 0x4D, 0x94, 0x00. The largest count in range starts
            // with 0xFE, so it never collides with the 255 marker.
            int store = (int) ((epochSecond + 4575744000L) / 900L);
            out.writeByte(store >>> 16 & 255);
            out.writeByte(store >>> 8 & 255);
            out.writeByte(store & 255);
        }

    }

    private static void writeTyped(byte type, Object object, DataOutput out) throws IOException {
        out.writeByte(type);
        switch (type) {
            case 1:
                ((StandardZoneRules) object).writeTo(out);
                break;

            case 2:
                ((ZoneOffsetTransition) object).writeTo(out);
                break;

            case 3:
                ((ZoneOffsetTransitionRule) object).writeTo(out);
                break;

            default:
                throw new InvalidClassException("Unknown serialized type");
        }

    }

    static void writeOffset(ZoneOffset offset, DataOutput out) throws IOException {
        int offsetSecs = offset.getTotalSeconds();
        // Whole quarter-hour offsets fit one signed byte. 127 quarter hours exceeds any offset
        // ZoneOffset allows, so it is free as the marker.
        int offsetByte = offsetSecs % 900 == 0 ? offsetSecs / 900 : 127;
        out.writeByte(offsetByte);
        if (offsetByte == 127) {
            out.writeInt(offsetSecs);
        }

    }

    /**
     * Deserialization yields the wrapped rules object instead of this wrapper.
     */
    private Object readResolve() {
        return this.value;
    }

    /**
     * Reads the state from the stream.
     *
     * @param in the input stream, not null
     * @throws java.io.IOException if an error occurs
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException {
        this.type = in.readByte();
        this.value = readTyped(this.type, in);
    }

    /**
     * Writes the state to the stream.
     *
     * @param out the output stream, not null
     * @throws java.io.IOException if an error occurs
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        writeTyped(this.type, this.value, out);
    }

}
