/*
 * Decodes a single byte block with a two-byte length prefix into RawBytes.
 */
package app.keycontainer;

import app.model.RawBytes;

public class RawBytesCodec extends Codec<RawBytes> {
	
	@Override protected RawBytes readValue(PrimitiveReader reader, int version) {
		return new RawBytes(reader.readSizedBytes());
	}

}
