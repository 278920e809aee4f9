/*
 * Encodes and decodes the attribute list that forms a protocol payload. Each attribute begins with
 * a type byte. Its low seven bits pick an AttributeType by ordinal, and its top bit announces a
 * descriptor byte. Bit 0 of that descriptor means an array index byte follows, and the attribute's
 * value comes last as a length-prefixed block. readValue and writeValue wrap the per-attribute
 * routines in list callbacks, and readValue turns reader failures into ProtocolException.
 */
package app.keycontainer;

import app.functions.BiAction;
import app.functions.Function;
import app.model.Attribute;
import app.model.AttributeType;
import app.model.ProtocolPayload;

import java.io.IOException;

import net.dalsalix.mc.tlcp.ProtocolException;

public class AttributeListCodec extends Codec<ProtocolPayload> {
	
	public static Attribute readAttribute(PrimitiveReader reader)  {
		
		int attributeType = reader.readUnsignedByte();
		// The lookup depends on the declaration order of AttributeType. For example, 0x83 selects
		// ordinal 3 and announces a descriptor byte. A code past the end of the enum throws
		// ArrayIndexOutOfBoundsException, which readValue converts.
		AttributeType type = AttributeType.values()[attributeType & 0x7F];
		int descriptorByte = (attributeType & 0x80) != 0 ? reader.readUnsignedByte() : 0;
		boolean isArray = (descriptorByte & 1) != 0;
		Integer arrayIndex = isArray ? reader.readUnsignedByte() : null;
		byte[] bytes = reader.readSizedBytes();
		return new Attribute(type, arrayIndex, bytes);
	}

	public static void writeAttribute(PrimitiveWriter writer, Attribute attribute) {
		if (attribute.getType() == null) {
			// An attribute without a type is written as its bytes alone, with no type byte and no
			// length prefix.
			writer.writeBytes(attribute.getData());
		} else {
			boolean isArray = (attribute.getArrayIndex() != null);
			int attributeTypeId = attribute.getType().ordinal();
			// Array attributes get bit 0x80 on top of the ordinal, so ordinals must stay below
			// 0x80 to survive the 0x7F mask on read.
			writer.writeRawByte((byte) (isArray ? (0x80|attributeTypeId) : attributeTypeId));
			if (isArray) {
				byte descriptor = 0;
				descriptor |= isArray ? 0x01 : 0x00;
				writer.writeRawByte(descriptor);
				// The index is written as a single byte.
				writer.writeRawByte((byte) (int) attribute.getArrayIndex());
			}
			writer.writeSizedBytes(attribute.getData());
		}
	}

	@Override protected void writeValue(PrimitiveWriter writer, ProtocolPayload payload, int subversion) {
		writer.writeList(payload.getAttributes(),
			new BiAction<Attribute, PrimitiveWriter, IOException>() {
				@Override
				public void invoke(Attribute attribute, PrimitiveWriter target)  {
					writeAttribute(target, attribute);
				}
			});
	}

	@Override protected ProtocolPayload readValue(PrimitiveReader reader, int subversion) throws ProtocolException {
		Function<PrimitiveReader, Attribute, IOException>
			readAttributes =
				new Function<PrimitiveReader, Attribute, IOException>() {
					@Override
					public Attribute invoke(PrimitiveReader source)  {
						return readAttribute(source);
					}
				};
		try {
			return new ProtocolPayload(reader.readList(Attribute.class, readAttributes));
		} catch (IOException e) {
			throw new ProtocolException(28, e);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new ProtocolException(28, new IOException(e));
		}
	}

}
