/*
 * Serializes Message objects into the keycontainer wire format; only writing is implemented here.
 * writeValue picks a MessageType by the message's class, lets that type's BodyWriter (if any)
 * encode the type-specific body into a temporary buffer, then emits a flag byte, the type code as
 * a BER byte, and the optional direct data and body as sized byte arrays. Codec.write has already
 * written version byte 1 before writeValue runs. The private static write helpers each encode one
 * message kind and are reached through the MessageType adapters.
 */
package app.keycontainer;

import app.model.ContentMessage;
import app.model.DataMessage;
import app.model.DateMessage;
import app.model.EmptyMessage;
import app.model.BytesMessage;
import app.model.ExtendedMessage;
import app.model.ExtendedMessageOne;
import app.model.ExtendedMessageTwo;
import app.model.Extensible;
import app.model.FlaggedMessage;
import app.model.IdExtensible;
import app.model.IdentifiedList;
import app.model.IdMessage;
import app.model.KeyValueMessage;
import app.model.Message;
import app.model.OtherExtensible;
import app.model.OtherMessage;
import app.model.PlainExtensible;
import app.model.PrefixedMessage;
import app.model.PushMessage;
import app.model.SimpleMessage;
import app.model.TypedMessage;

import functional.Action;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Codec for {@link model.Message} objects.
 *
 */
public class CommandCodec extends Codec<Message> {

    /**
     * Encodes the type-specific body of a message; the writer it receives targets a scratch buffer
     * rather than the output stream, and version is the codec's constructor version.
     */
    public interface BodyWriter {

        void write(final PrimitiveWriter writer, final int version, final Message message) throws IOException;

    }

    /**
     * Pairs a wire code with a message class and an optional body writer; because the constructor
     * is private, the constants below are the only instances.
     */
    public static class MessageType {

        private final int code;
        private final Class<? extends Message> messageClass;
        private final BodyWriter bodyWriter;

        private MessageType(final int code, final Class<? extends Message> messageClass, final BodyWriter bodyWriter) {
            this.code = code;
            this.messageClass = messageClass;
            this.bodyWriter = bodyWriter;
        }

        /**
         * Returns the first entry in TYPES whose class is the given class or one of its
         * supertypes, so array order decides which entry wins when a class matches several;
         * returns null when none matches.
         */
        public static MessageType forClass(Class<? extends Message> messageClass) {
            for (MessageType messageType : TYPES) {
                if (messageType.messageClass.isAssignableFrom(messageClass)) {
                    return messageType;
                }
            }

            return null;
        }

        /**
         * These adapters fit the BodyWriter signature by casting the generic Message to the
         * concrete type, which holds because forClass chose the entry by that class; most drop the
         * version, while writeExtensibleMessage passes it on.
         */
        private static void writeDate(final PrimitiveWriter writer, final int version, final Message message) {
            CommandCodec.writeDate(writer, (DateMessage)message);
        }

        private static void writeTyped(final PrimitiveWriter writer, final int version, final Message message) {
            CommandCodec.writeTyped(writer, (TypedMessage)message);
        }

        private static void writeBytesMessage(final PrimitiveWriter writer, final int version, final Message message) {
            CommandCodec.writeBytesMessage(writer, (BytesMessage)message);
        }

        private static void writeData(final PrimitiveWriter writer, final int version, final Message message) {
            CommandCodec.writeData(writer, (DataMessage)message);
        }

        private static void writeContent(final PrimitiveWriter writer, final int version, final Message message) {
            CommandCodec.writeContent(writer, (ContentMessage)message);
        }

        private static void writeExtendedOne(final PrimitiveWriter writer, final int version, final Message message) {
            CommandCodec.writeExtended(writer, (ExtendedMessageOne)message);
        }

        private static void writeExtendedTwo(final PrimitiveWriter writer, final int version, final Message message) {
            CommandCodec.writeExtended(writer, (ExtendedMessageTwo)message);
        }

        private static void writeFlagged(final PrimitiveWriter writer, final int version, final Message message) {
            CommandCodec.writeFlagged(writer, (FlaggedMessage)message);
        }

        private static void writePrefixedMessage(final PrimitiveWriter writer, final int version, final Message message) throws IOException {
            CommandCodec.writePrefixed(writer, (PrefixedMessage) message);
        }

        private static void writeExtensibleMessage(final PrimitiveWriter writer, final int version, final Message message) {
            CommandCodec.writeExtensible(writer, version, (Extensible)message);
        }

        /**
         * A null body writer means messages of that type carry no body, so writeValue leaves flag
         * 0x02 clear for them.
         */
        public static final MessageType EMPTY = new MessageType(0x01, EmptyMessage.class, null);
        public static final MessageType SIMPLE = new MessageType(0x02, SimpleMessage.class, null);
        public static final MessageType KEY_VALUE = new MessageType(0x03, KeyValueMessage.class, null);
        public static final MessageType ID_MESSAGE = new MessageType(0x04, IdMessage.class, null);
        public static final MessageType DATE = new MessageType(0x05, DateMessage.class, MessageType::writeDate);
        public static final MessageType TYPED = new MessageType(0x06, TypedMessage.class, MessageType::writeTyped);
        public static final MessageType PUSH = new MessageType(0x07, PushMessage.class, null);
        public static final MessageType OTHER = new MessageType(0x08, OtherMessage.class, null);
        public static final MessageType FLAGGED = new MessageType(0x11, FlaggedMessage.class, MessageType::writeFlagged);

        public static final MessageType BYTES = new MessageType(0x09, BytesMessage.class, MessageType::writeBytesMessage);
        public static final MessageType DATA = new MessageType(0x0a, DataMessage.class, MessageType::writeData);
        public static final MessageType CONTENT = new MessageType(0x0b, ContentMessage.class, MessageType::writeContent);

        public static final MessageType IDENTIFIED_LIST = new MessageType(0x0c, IdentifiedList.class, null);

        public static final MessageType EXTENDED_ONE = new MessageType(0x0d, ExtendedMessageOne.class, MessageType::writeExtendedOne);
        public static final MessageType EXTENDED_TWO = new MessageType(0x0e, ExtendedMessageTwo.class, MessageType::writeExtendedTwo);

        public static final MessageType PREFIXED = new MessageType(0x12, PrefixedMessage.class, MessageType::writePrefixedMessage);

        /**
         * Matches any Extensible implementation, and being last in TYPES it applies only when no
         * earlier entry matches.
         */
        public static final MessageType EXTENSIBLE = new MessageType(0x41, Extensible.class, MessageType::writeExtensibleMessage);

        /**
         * Lookup order for forClass, which is not code order (FLAGGED, 0x11, precedes BYTES,
         * 0x09); reordering can change which code a message fitting several entries is written
         * with.
         */
        public static final MessageType[] TYPES = new MessageType[] {
                EMPTY, SIMPLE, KEY_VALUE, ID_MESSAGE,
                DATE, TYPED, PUSH, OTHER, FLAGGED,
                BYTES, DATA, CONTENT,
                IDENTIFIED_LIST,
                EXTENDED_ONE, EXTENDED_TWO,
                PREFIXED,
                EXTENSIBLE
        };

        public BodyWriter bodyWriter() {
            return bodyWriter;
        }

        public int code() {
            return code;
        }
    }

    /**
     * Protocol version handed to every body writer; it selects version-dependent layouts such as
     * writeExtensible's switch at 61 and the 0x02 flag from 52.
     */
    private final int version;

    public CommandCodec(final int version) {
        this.version = version;
    }

    /**
     * Writes a presence byte of 1 followed by the encoded int; its one caller invokes it only for
     * a non-null id.
     */
    private static void writeOptionalInteger(final Integer value, final PrimitiveWriter writer) {
        writer.writeRawByte((byte)1);
        writer.writeEncodedInt(value);
    }

    private static void writeExtensible(final PrimitiveWriter writer, final int version, final Extensible objValue) {
        // Versions below 61 use the older single flag byte from writeExtensibleFlags, which
        // carries no type or body.
        if (version < 61) {
            writeExtensibleFlags(writer, version, objValue);
            return;
        }

        Integer objType = null;
        Action<PrimitiveWriter, RuntimeException> objBodyWriter = null;

        // Plain and id-carrying extensibles are the two kinds encoded; a plain one gets neither a
        // type byte nor a body.
        if (objValue instanceof PlainExtensible) {
            // nothing to be done
        }
        else if (objValue instanceof IdExtensible) {
            objType = 2;
            final Integer idValue = ((IdExtensible) objValue).id();
            if (idValue != null) {
                objBodyWriter = innerWriter -> writeOptionalInteger(idValue, innerWriter);
            }
        }
        else if (objValue instanceof OtherExtensible) {
            throw new UnsupportedOperationException();
        }
        else {
            throw new UnsupportedOperationException();
        }

        // Bit 0x02 is always set; 0x04 marks a type byte, 0x08 a body, 0x10 extra data. For
        // example, an IdExtensible with id 5 and no extra data gives 0x02|0x04|0x08 = 0x0E, then
        // type byte 2, then byte 1 and the encoded 5; with a null id it gives 0x06 and just the
        // type byte.
        byte flags = (byte) (
              0x02
            | ((objType != null) ? 0x04 : 0)
            | ((objBodyWriter != null) ? 0x08 : 0)
            | ((objValue.extraData() != null) ? 0x10 : 0)
        );

        writer.writeRawByte(flags);

        // Fields follow in the order type, extra data, body, which differs from their bit order
        // 0x04, 0x10, 0x08.
        if ((flags & 0x04) != 0) {
            writer.writeRawByte((byte) (int) objType);
        }

        if ((flags & 0x10) != 0) {
            writer.writeSizedBytes(objValue.extraData());
        }

        if ((flags & 0x08) != 0) {
            objBodyWriter.invoke(writer);
        }
    }

    private static void writeExtended(final PrimitiveWriter writer, final ExtendedMessage message) {
        byte[] extra = message.extra();

        // Bit 0x02 is always set and 0x01 signals extra data; both integers are always written,
        // and the extra bytes follow as a sized array only when present.
        byte flags = (byte) (
                  0x02
                | ((extra != null) ? 0x01 : 0)
        );
        writer.writeRawByte(flags);

        writer.writeEncodedInt(message.first());
        writer.writeEncodedInt(message.second());

        if (extra != null) {
            writer.writeSizedBytes(extra);
        }
    }

    private static void writeContent(final PrimitiveWriter writer, final ContentMessage message) {
        writer.writeBytes(message.content());
    }

    private static void writeTyped(final PrimitiveWriter writer, final TypedMessage message) {
        int messageType = message.type();
        int args = 0;
        // The type sets the low bits 1 to 3 and any other type is rejected; a subtype other than 1
        // sets 0x10 and is written as a second byte. For example, type 2 with subtype 4 gives 0x12
        // then 0x04, while type 3 with subtype 1 gives the single byte 0x03.
        switch (messageType) {
            case 1: args |= 0x01; break;
            case 2: args |= 0x02; break;
            case 3: args |= 0x03; break;
            default: throw new UnsupportedOperationException();
        }

        if (message.subtype() != 1) {
            args |= 0x10;
        }

        writer.writeRawByte((byte) args);

        if ((args & 0x10) != 0) {
            writer.writeRawByte((byte) message.subtype());
        }
    }

    private static void writePrefixed(final PrimitiveWriter writer, final PrefixedMessage message) throws IOException {
        // Bit 0x01 is always set and 0x10 marks an encoded int value; the payload always comes
        // last as prefixed bytes.
        final byte flags = (byte) (
            0x01
            | (message.value() != null ? 0x10 : 0)
        );
        writer.writeRawByte(flags);

        if ((flags & 0x10) != 0) {
            writer.writeEncodedInt(message.value());
        }

        writer.writePrefixedBytes(message.payload());
    }

    private static void writeFlagged(final PrimitiveWriter writer, final FlaggedMessage message) {
        // Bit 1 marks first and bit 2 marks last, so a message that is both is written as 3.
        byte b = 0;
        if (message.isFirst()) b |= 1;
        if (message.isLast()) b |= 2;

        writer.writeRawByte(b);
    }

    private static void writeBytesMessage(final PrimitiveWriter writer, BytesMessage message) {
        writer.writeBytes(message.bytes());
    }

    private static void writeDate(final PrimitiveWriter writer, final DateMessage message) {
        // The flag byte is always zero here and precedes the date.
        byte flags = 0;
        writer.writeRawByte(flags);

        writer.writeDate(message.date());
    }

    private static void writeData(final PrimitiveWriter writer, final DataMessage message) {
        writer.writeBytes(message.body());
    }

    private static void writeExtensibleFlags(final PrimitiveWriter writer, int version, final Extensible value) {
        // This older layout has no field for extra data, so such values are refused.
        if (value.extraData() != null) {
            throw new UnsupportedOperationException();
        }
        // The result is a lone byte: 0x02 for versions 52 to 60, 0x00 below 52.
        byte flags = (byte) (
                // the flag is only set from version 52 on
                ((version >= 52) ? 0x02 : 0x00)
        );
        writer.writeRawByte(flags);
    }

    @Override
    protected void writeValue(final PrimitiveWriter writer, final Message value, final int version) throws IOException {
        final MessageType messageType = MessageType.forClass(value.getClass());
        byte flags = 0;

        final BodyWriter bodyWriter = messageType.bodyWriter();
        final byte[] bodyBytes;

        // The body goes into a scratch buffer first so its length is known: writeSizedBytes can
        // then prefix it, and a body writer that emits nothing leaves flag 0x02 clear and the body
        // out.
        if (bodyWriter != null) {
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            final PrimitiveWriter bodyWriter2 = new PrimitiveWriter(outputStream);

            // Uses the version given to the constructor, not the version parameter, which
            // Codec.write always passes as 1.
            bodyWriter.write(bodyWriter2, this.version, value);

            bodyBytes = outputStream.toByteArray();
        } else {
            bodyBytes = null;
        }

        if (bodyBytes != null && bodyBytes.length > 0) {
            flags |= 0x02; // has body data
        }

        // Empty direct data is treated like null and omitted.
        if ((value.data() != null) && (value.data().length > 0)) {
            flags |= 0x01; // has direct data
        }

        if (value.isFlagged()) {
            flags |= 0x04;
        }

        // Layout: flag byte, type code as a BER byte, then direct data and body as sized arrays,
        // each only when its flag is set. For example, a flagged DateMessage without direct data
        // writes flags 0x06, the BER byte 0x05, then its sized body, which is never empty since it
        // starts with a flag byte.
        writer.writeRawByte(flags);

        writer.writeBerByte((byte)messageType.code());

        if ((flags & 0x01) != 0) {
            writer.writeSizedBytes(value.data());
        }

        if ((flags & 0x02) != 0) {
            writer.writeSizedBytes(bodyBytes);
        }
    }
}
