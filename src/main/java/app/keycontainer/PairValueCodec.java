/*
 * Writes a PairValue as BER byte 2, its bytes, then its number as an encoded int, after
 * Codec.write's version byte.
 */
package app.keycontainer;

import app.model.PairValue;

/**
 * Codec for {@link model.PairValue} objects.
 */
public class PairValueCodec extends Codec<PairValue> {

    @Override
    protected void writeValue(final PrimitiveWriter writer, final PairValue value, final int version) {
        writer.writeBerByte((byte) 2);
        writer.writeBytes(value.getBytes());
        writer.writeEncodedInt(value.getNumber());
    }

}
