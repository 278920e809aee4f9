/*
 * Reads the codecs' wire primitives from a DataInputStream. These are fixed-size unsigned numbers
 * converted by NumberBytes, byte blocks with one- or two-byte length prefixes, lists led by a
 * count, and BER-style variable-length values. A stream that ends early, like other I/O errors, is
 * rethrown unchecked by the methods marked SneakyThrows.
 */
package app.keycontainer;

import app.functions.Function;
import app.model.Timestamp;
import app.numbers.NumberBytes;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class PrimitiveReader {

	private final DataInputStream input;

	public PrimitiveReader(InputStream input) {
		this.input = new DataInputStream(input);
	}
	
	public byte readByte() {
		return this.readBerPrimitive(1)[0];
	}
	
	public <T> List<T> readList(Class<T> type, Function<PrimitiveReader, T, ? extends IOException> readItem) throws IOException {
		// The count is a single BER-decoded byte, so a list holds at most 255 items.
		int count = readByte() & 0xFF;
		List<T> items = new ArrayList<T>(count);
		for (int i = 0; i < count; i++) {
			items.add(readItem.invoke(this));
		}
		return items;
	}

	@SneakyThrows
	public byte[] readFully(int count) {
		byte[] bytes = new byte[count];
		this.input.readFully(bytes);
		return bytes;
	}

	public byte[] readSizedBytes() {
		int length = this.readUnsignedShort();
		return this.readFully(length);
	}
	
	// The leading set bits of the descriptor byte give the number of bytes that follow;
	// a leading 0xFF byte extends the descriptor.
	@SneakyThrows
	public byte[] readBerPrimitive(int size) {
		
		int firstByte = 0;
		while (true) {
			byte b = this.input.readByte();
			// A 0xFF byte is skipped and counted in firstByte. Example with size 2: 0x81 has one
			// leading set bit, so descriptorBits is 2, totalFullBytes is 1 and bitsInFinalByte is
			// 0x01. The next byte fills buffer[0] and buffer[1] becomes 1, so the buffer holds the
			// value least significant byte first.
			if (b != -1) {
				int descriptorBits = 1;
				for (int i = 1; i < 8; i++) {
					if ((b & ((byte) 1 << (8 - i))) == 0)
						break;
					++descriptorBits;
				}
				int totalFullBytes = firstByte * 8 + descriptorBits - firstByte - 1;
				byte bitsInFinalByte = (byte) (b & ((1 << (8 - descriptorBits)) - 1));
				int requiredSize = (bitsInFinalByte != 0 ? 1 : 0) + totalFullBytes;
				// A value that needs more bytes than size is rejected with an IOException, which
				// escapes unchecked.
				if (requiredSize > size)
					throw new IOException("Primitive doesn't fit in expected size (" + requiredSize + "/" + size + ").");
				byte[] buffer = new byte[size];
				if (bitsInFinalByte != 0)
					buffer[totalFullBytes] = bitsInFinalByte;
				for (int i = 0; i < totalFullBytes; ++i) {
					buffer[totalFullBytes - i - 1] = this.input.readByte();
				}
				return buffer;
			}
			++firstByte;
		}
		
	}

	public byte[] readFixed(int size) {
		return this.readFully(size);
	}

	public Timestamp readDate() {
		return new Timestamp(this.readUnsigned48());
	}

	public byte[] readPrefixedBytes() {
		int len = this.readUnsignedByte();
		return this.readFixed(len);
	}

	public int readUnsignedByte() {
		// The mask turns the signed byte into the range 0 to 255.
		return this.readFixed(1)[0] & 0xFF;
	}

	public int readUnsignedShort() {
		return NumberBytes.toUInt16(this.readFixed(2));
	}

	public long readUnsignedInt() {
		return NumberBytes.toUInt32(this.readFixed(4));
	}

	public long readUnsigned48() {
		return NumberBytes.toUInt48(this.readFixed(6));
	}

}
