/*
 * Tries each wrapped codec in order on the same stream and returns the first non-null result, or
 * null when none matches.
 */
package app.keycontainer;

import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

import net.dalsalix.mc.tlcp.ProtocolException;

public class FirstMatchCodec<T> extends Codec<T> {
	
	private final Codec<? extends T>[] codecs;
	
	public FirstMatchCodec(Codec<? extends T>... codecs) {
		super();
		this.codecs = codecs;
	}

	@SneakyThrows
	@Override public T read(InputStream message) {
		
		// allow all codecs to read 10k of "peek" data
		message.mark(10000);
		
		for (Codec<? extends T> codec : this.codecs) {
			try {
				message.reset();
			} catch (IOException e) {
				throw new ProtocolException(0);
			}
			T candidate = codec.read(message);
			if (candidate != null)
				return candidate;
		}
		return null;
	}

}
