/*
 * Decodes key information in this order: a flag byte whose bit 0 is passed to KeyInfo, a mode code
 * mapped to KeyInfo.Mode, a 16-bit key index, and two strings, each with a one-byte length prefix.
 */
package app.keycontainer;

import app.model.KeyInfo;

import java.util.HashMap;
import java.util.Map;

import net.dalsalix.mc.tlcp.ProtocolException;

public class KeyInfoCodec extends Codec<KeyInfo> {
	
	private static final Map<Integer, KeyInfo.Mode> modeByCode = new HashMap<Integer, KeyInfo.Mode>();
	
	static {
		modeByCode.put(1, KeyInfo.Mode.OwnerMode);
		modeByCode.put(2, KeyInfo.Mode.Unauthenticated);
	}

	@Override protected KeyInfo readValue(PrimitiveReader reader, int subversion) throws ProtocolException {
		int flags = reader.readUnsignedByte();
		// Mode codes other than 1 and 2 map to null and are rejected.
		KeyInfo.Mode mode = modeByCode.get(reader.readUnsignedByte());
		if (mode == null)
			throw new ProtocolException(28);
		int keyIndex = reader.readUnsignedShort();
		// The strings are decoded with the platform default charset.
		String localKey = new String(reader.readPrefixedBytes());
		String serialNumber = new String(reader.readPrefixedBytes());
		return new KeyInfo(mode, keyIndex, ((flags & 0x01) != 0), localKey, serialNumber);
	}

}
