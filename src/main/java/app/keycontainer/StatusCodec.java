/*
 * Writes a StatusMessage as one raw byte holding its code's value cut to the low eight bits, after
 * the version byte.
 */
package app.keycontainer;

import app.model.StatusMessage;

/**
 * Codec for {@link model.StatusMessage} objects.
 *
 */
public class StatusCodec extends Codec<StatusMessage> {

    @Override
    protected void writeValue(final PrimitiveWriter writer, final StatusMessage value, final int version) {
        writer.writeRawByte((byte)value.code().value());
    }

}
