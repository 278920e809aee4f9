/*
 * Writes the wire primitives the codecs use: raw bytes, length-prefixed blocks, counted lists, and
 * BER-style variable-length values whose input arrays hold the least significant byte first. The
 * bit-length helpers skip trailing zero bytes, so writeBerBytes emits only as many bytes as the
 * value needs. Checked stream errors escape unchecked through SneakyThrows.
 */
package app.keycontainer;

import app.functions.BiAction;
import app.model.Timestamp;
import app.numbers.NumberBytes;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import lombok.SneakyThrows;

public class PrimitiveWriter {
	
	private final DataOutputStream out;
	
	public PrimitiveWriter(OutputStream output) {
		this.out = new DataOutputStream(output);
	}
	
	/**
	 * Returns the 1-based position of the highest set bit, or 0 for a zero byte; for example, 0x05
	 * gives 3.
	 */
	private static int highestBitIndex(byte b) {
		int i = 8;
		while (i > 0 && (b&(1<<(i-1))) == 0)
			--i;
		return i;
	}

	/**
	 * The array is read as little-endian. Example: {0x34, 0x01, 0x00} trims to 2 bytes and gives 8
	 * + 1 = 9 bits.
	 */
	private static int bitLength(byte[] bytes) {
		int trimmedLength = trimmedLength(bytes);
		if (trimmedLength == 0)
			return 0;
		return (trimmedLength-1)*8+highestBitIndex(bytes[trimmedLength-1]);
	}

	private static int trimmedLength(byte[] bytes) {
		int trimmedLength = bytes.length;
		for (; trimmedLength > 0 && bytes[trimmedLength-1] == 0; --trimmedLength);
		return trimmedLength;
	}

	public void writeBerByte(byte b) {
		writeBerBytes(new byte[] { b });
	}

	public void writeEncodedInt(int num) {
		byte[] data = NumberBytes.fromInt(num);
		this.writeRawBytes(data);
	}

	@SneakyThrows
	public <T> void writeList(List<T> list, BiAction<T, PrimitiveWriter, ? extends IOException> createContent) {
		if (list == null) {
			this.writeBerByte((byte)0);
			return;
		}
		// Only the low eight bits of the size are written, BER-encoded, which is what
		// PrimitiveReader.readList decodes with readByte.
		this.writeBerByte((byte)list.size());
		for (T i : list) {
			createContent.invoke(i, this);
		}
	}

	public void writeSizedBytes(byte[] bytes) {
		// A null block is written as an encoded zero length.
		if (bytes == null) {
			this.writeEncodedInt(0);
			return;
		}
		this.writeEncodedInt(bytes.length);
		this.writeBytes(bytes);
	}

	public void writeRawByte(byte b) {
		this.writeRawBytes(new byte[] { b });
	}

	public void writeEncodedLong(long num) {
		byte[] data = NumberBytes.fromLong(num);
		this.writeRawBytes(data);
	}

	public void writeDate(Timestamp num) {
		long secondsSinceEpoch = num.getValue();
		this.writeEncodedLong(secondsSinceEpoch);
	}

	@SneakyThrows
	public void writeBytes(byte[] data) {
		this.out.write(data);
	}

	// The leading set bits of the first byte give the number of bytes that follow;
	// the remaining bits of that byte carry the most significant part of the value.
	@SneakyThrows
	public void writeBerBytes(byte[] data) {
		int dataBitLength = bitLength(data);
		if (dataBitLength == 0) {
			this.out.write(0);
			return;
		}
		// Dividing by 7 after adding 6 rounds up. Example: 0xC8 has 8 bits, so descriptorLength is
		// 14 / 7 = 2, the descriptor byte is 0x80, and 0xC8 follows. For 0x01, 7 / 7 gives 1 and
		// the single byte 0x01.
		dataBitLength += 6;
		int descriptorLength = (dataBitLength / 7);
		int emptyDescriptorBytes = (descriptorLength - 1) / 8;
		for (int i = 0; i < emptyDescriptorBytes; ++i) {
			this.out.write((byte)0xFF);
		}
		int maxBitsOfByte = 8;
		int remainingBitsOfLastByte = ((descriptorLength -1) % maxBitsOfByte + 1) - 1;
		byte lastDescriptorByte = (byte)(((1<<remainingBitsOfLastByte) - 1) << (8 - remainingBitsOfLastByte));
		int dataByteIndex = descriptorLength - emptyDescriptorBytes - 1;
		// When data has no byte at this index, the descriptor byte carries only descriptor bits.
		if (data.length > dataByteIndex)
			lastDescriptorByte |= data[dataByteIndex];
		this.out.write(lastDescriptorByte);
		// The remaining bytes go out from most to least significant, and readBerPrimitive fills
		// its buffer in the reverse order to restore them.
		for (int i = 0; i < dataByteIndex; ++i) {
			this.out.write(data[dataByteIndex - i - 1]);
		}
	}
	
	@SneakyThrows
	public void writeRawBytes(byte[] data) {
		this.out.write(data);
	}

	// caution: limited to <=255 bytes!
	public void writePrefixedBytes(byte[] value) throws IOException {
		// Null becomes a single zero byte, which readPrefixedBytes reads back as an empty array.
		if (value == null) {
			this.writeBerByte((byte) 0);
			return;
		}
		if (value.length > 255)
			throw new IOException();
		// one raw length byte, as PrimitiveReader.readPrefixedBytes reads it
		this.writeRawByte((byte) value.length);
		this.writeBytes(value);
	}
	
}
