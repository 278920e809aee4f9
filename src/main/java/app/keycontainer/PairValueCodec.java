package keycontainer;

import model.PairValue;

/**
 * Codec for {@link model.PairValue} objects.
 */
public class PairCodec extends Codec<PairValue> {

    @Override
    protected void writeValue(final ProtocolWriter writer, final PairValue value, final int version) {
        // Wire order after the version byte is tag 2, then the bytes, then the encoded number.
        writer.writeBerByte((byte) 2);
        writer.writeBytes(value.getBytes());
        writer.writeEncodedInt(value.getNumber());
    }

}
