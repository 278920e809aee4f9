/*
 * Decodes a lock's status record into a LockState. A descriptor byte selects the optional
 * sections, while the device id, a 16-bit version, a timestamp and a timeout are always present.
 * The version then decides the layout of later fields. From 0x20 on, an internal version short
 * follows, plus info fields guarded by their own availability byte. Before 0x20, only an optional
 * vendor string follows. Status readings are scaled according to their kind, and a zero timeout or
 * a zero revocation-list serial is stored as null.
 */
package app.keycontainer;

import app.functions.Function;
import app.model.LockState;
import app.model.StatusItem;
import app.model.Timestamp;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class KeyDetailsCodec extends Codec<LockState> {
	
	// a negative factor marks a signed value
	private static double scaleFactor(StatusItem.Kind kind) {
		// Example: HUNDREDTHS gives 0.01, so a raw 1234 becomes 12.34. A null or unlisted kind
		// stays unscaled.
		return (kind == null) ? 1.0
			: (kind.getCode() == StatusItem.Kind.HUNDREDTHS.getCode()) ? 0.01 /* centi */
			: (kind.getCode() == StatusItem.Kind.SIGNED_TENTHS.getCode()) ? -0.1 /* deci */
			: 1.0;
	}

	@Override protected LockState readValue(PrimitiveReader reader, int subversion) throws IOException {
		int descriptorFlags = reader.readUnsignedByte();
		int firmwareVersionSub = 0;
		boolean hasFirmwareVersion = ((descriptorFlags & 0x01) != 0);
		boolean hasStatus = ((descriptorFlags & 0x02) != 0);
		// before version 0x20 this carries flag 0x04 instead of the internal version
		int internalVersion = ((descriptorFlags & 0x04) != 0) ? 1 : 0;
		byte[] deviceId = reader.readSizedBytes();
		int version = reader.readUnsignedShort();
		Timestamp time = reader.readDate();
		// Bit 0x40 only counts from version 0x20 on; older records yield null.
		Boolean status_retriable = (version >= 0x20) ? Boolean.valueOf((descriptorFlags & 0x40) != 0) : null;
		Long timeoutSec = reader.readUnsignedInt();
		// A zero timeout is stored as null.
		if (timeoutSec == 0)
			timeoutSec = (Long)null;
		List<StatusItem> statusInfo = null;
		
		if (hasStatus) {
			statusInfo = reader.readList(StatusItem.class, new Function<PrimitiveReader, StatusItem, IOException>() {
				@Override
				public StatusItem invoke(PrimitiveReader bytes) {
					StatusItem.Kind recordId = StatusItem.Kind.fromCode(bytes.readUnsignedByte());
					int val = bytes.readUnsignedShort();
					double scale = scaleFactor(recordId);
					double valF;
					if (scale >= 0) {
						valF = val;
					} else {
						// A negative factor reinterprets the 16 bits as a signed short. For
						// example, 0xFFF6 becomes -10, and times 0.1 that gives -1.0.
						valF = (short) val;
						scale = -scale;
					}
					return new StatusItem(recordId, valF * scale);
				}
			});
		}
		
		if (hasFirmwareVersion) {
			// Before version 9 the sub-version is not on the wire and is fixed at 1.
			firmwareVersionSub = (version < 9) ? 1 : reader.readUnsignedByte();
		}
		
		Integer revision = null;
		Long releaseDate = null;
		String vendor = null;
		String copyright = null;
		String serial = null;
		String mac = null;
		String product = null;
		if (version < 0x20) {
		    if ((descriptorFlags & 0x08) != 0)
		        vendor = new String(reader.readSizedBytes(), "US-ASCII");
		}
		else {
		    // This read value replaces the one derived from flag 0x04.
		    internalVersion = reader.readUnsignedShort();
		    if ((descriptorFlags & 0x20) != 0) {
		        // Each set bit adds one field, read in bit order, so the order of these checks is
		        // the wire order.
		        int infoAvailabilityDescriptor = reader.readUnsignedByte();
		        if ((infoAvailabilityDescriptor & 1) != 0)
		            revision = reader.readUnsignedShort();
		        if ((infoAvailabilityDescriptor & 2) != 0)
		            releaseDate = reader.readUnsignedInt();
		        if ((infoAvailabilityDescriptor & 4) != 0)
		            vendor = new String(reader.readPrefixedBytes(), "US-ASCII");
		        if ((infoAvailabilityDescriptor & 8) != 0)
		            copyright = new String(reader.readPrefixedBytes(), "US-ASCII");
		        if ((infoAvailabilityDescriptor & 16) != 0)
		            serial = new String(reader.readPrefixedBytes(), "US-ASCII");
		        if ((infoAvailabilityDescriptor & 32) != 0)
		            mac = new String(reader.readPrefixedBytes(), "US-ASCII");
		        if ((infoAvailabilityDescriptor & 64) != 0)
		            product = new String(reader.readPrefixedBytes(), "US-ASCII");
		    }
		}
		
		// flag 0x80: the lock's mode, type, binding and last processed revocation-list serial (0 = none)
		int mode = 0;
		int type = 0;
		boolean bound = false;
		Long lastRclSerialNumber = null;
		if ((descriptorFlags & 0x80) != 0) {
			mode = reader.readUnsignedByte();
			type = reader.readUnsignedByte();
			bound = reader.readUnsignedByte() != 0;
			lastRclSerialNumber = reader.readUnsignedInt();
			if (lastRclSerialNumber == 0)
				lastRclSerialNumber = null;
		}
		
		return new LockState(deviceId, version, firmwareVersionSub, internalVersion, time, status_retriable, timeoutSec, statusInfo, revision, product, releaseDate, vendor, copyright, serial, mac, mode, type, bound, lastRclSerialNumber);
	}

	@Override public LockState read(InputStream input) {
		return super.read(input);
	}

}
