/*
 * Reads the whole remaining stream, without any framing, into a TypedBlob tagged with the
 * attribute type given to the constructor. A read failure becomes a ProtocolException that carries
 * only the message.
 */
package app.keycontainer;

import app.log.Streams;
import app.model.AttributeType;
import app.model.TypedBlob;

import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

import net.dalsalix.mc.tlcp.ProtocolException;

public class TypedBlobCodec extends Codec<TypedBlob> {
	
	private final AttributeType kind;

	public TypedBlobCodec(AttributeType kind) {
		this.kind = kind;
	}
	
	@SneakyThrows
	@Override public TypedBlob read(InputStream input) {
		byte[] data;
		try {
			data = Streams.readAll(input);
		} catch (IOException e) {
			throw new ProtocolException(0, e.getMessage());
		}
		return new TypedBlob(this.kind, data);
	}

}
