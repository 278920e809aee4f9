package app.keycontainer;

import app.model.RawBytes;

public class RawBytesCodec extends Codec<RawBytes> {
	
	@Override protected RawBytes readBody(PrimitiveReader reader, int version) {
		return new RawBytes(reader.readSizedBytes());
	}

}
