/*
 * Decodes TypedRecord objects: readValue reads a flag byte, a record-type code, an attribute type,
 * optional attribute data and optional extra bytes, then hands the extra bytes to the decoder
 * registered for that record type. Each decoder parses its own small format from a fresh reader
 * over the extra bytes and reports malformed input with IOException, which escapes through
 * @SneakyThrows and which Codec.read turns into ProtocolException 28.
 */
package app.keycontainer;

import app.model.Extensible;
import app.model.FlaggedMessage;
import app.model.IdentifiedList;
import app.model.KeyInfo;
import app.model.KeyValueMessage;
import app.model.LockState;
import app.model.PushMessage;
import app.model.TypedRecord;
import app.model.VersionedBlock;

import functional.Function;

import app.log.LogFacade;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import lombok.SneakyThrows;

import net.dalsalix.mc.tlcp.ProtocolException;

/**
 * Codec for {@link model.TypedRecord} objects.
 */
public class RecordCodec extends Codec<TypedRecord> {

    /**
     * Log tag used when a push result arrives empty.
     */
    private static final String TAG = "p";

    /**
     * Calls KeyInfoCodec's readValue directly with version 0, so no version byte is read, and
     * rewraps ProtocolException as IOException so list reading and Codec.read see one exception
     * type.
     */
    @SneakyThrows
    private static KeyInfo readKeyInfoEntry(final PrimitiveReader reader) {
        try {
            return new KeyInfoCodec().readValue(reader, 0x0000);
        } catch (ProtocolException e) {
            throw new IOException(e);
        }
    }

    @SneakyThrows
    private static FlaggedMessage.Entries.Entry readFlaggedEntry(
        int dataVersion, final PrimitiveReader reader, final PrimitiveReader entryReader
    ) {
        // Data version 1 has no per-entry flag byte and always carries a reference, as if flags
        // were 0x01. For example, in version 2 a flag byte 0x03 is followed by the sized data, an
        // unsigned int reference and an unsigned short size.
        int flags = (dataVersion < 2)
            ? 0x0001
            : reader.readUnsignedByte();

        // Only bits 0x01 and 0x02 are defined; any higher bit aborts decoding.
        if ((flags & 0xfc) != 0) {
            throw new IOException("unexpected group flags");
        }

        final byte[] data = reader.readSizedBytes();
        final Long reference = ((flags & 0x0001) != 0) ? reader.readUnsignedInt() : null;
        final Integer size = ((flags & 0x0002) != 0) ? reader.readUnsignedShort() : null;

        return new FlaggedMessage.Entries.Entry(data, reference, size);
    }

    @SneakyThrows
    private static VersionedBlock readVersionedBlock(final byte[] input) {
        final PrimitiveReader reader = new PrimitiveReader(new ByteArrayInputStream(input));

        // The low nibble holds the version and must be 1; bit 0x10 adds an unsigned short extra,
        // otherwise extra is 0. For example, 0x11 is version 1 with extra, 0x01 is version 1
        // without, and 0x02 is rejected.
        final int flags = reader.readUnsignedByte();
        final int version = flags & 0x0f;
        if (version != 1) {
            throw new IOException("unexpected version");
        }

        final int extra = ((flags & 0x10) != 0)
            ? reader.readUnsignedShort()
            : 0;
        final byte[] data = reader.readPrefixedBytes();
        return new VersionedBlock(data, extra);
    }

    @SneakyThrows
    private static IdentifiedList.Body readIdentifiedList(final byte[] input) {
        final PrimitiveReader reader = new PrimitiveReader(new ByteArrayInputStream(input));

        // Layout: outer flags exactly 0x01, an unsigned short identifier, an inner flag byte that
        // must be 0, then a list of KeyInfo entries.
        final int flags = reader.readUnsignedByte();
        if (flags != 0x01) {
            throw new IOException("unexpected outer flags");
        }

        final int identifier = reader.readUnsignedShort();
        if (reader.readUnsignedByte() != 0x00) {
            throw new IOException("unexpected inner flags");
        }
        final List<KeyInfo> entries = reader.readList(KeyInfo.class, reader1 -> RecordCodec.readKeyInfoEntry(reader1));

        return new IdentifiedList.Body(identifier, entries);
    }

    @SneakyThrows
    private static FlaggedMessage.Entries readFlaggedEntries(final byte[] input) {
        final PrimitiveReader reader = new PrimitiveReader(new ByteArrayInputStream(input));

        final int version = reader.readUnsignedByte();
        final int flags = reader.readUnsignedByte();

        // Version 1 requires flags 0, version 2 allows only the low two bits, and any other
        // version fails. The flags are only checked; the version is passed to each entry read to
        // decide whether entries carry their own flag byte.
        switch (version) {
            case 0x01:
                if (flags != 0x00) {
                    throw new IOException("unexpected inner flags");
                }
                break;
            case 0x02:
                if ((flags & 0xfc) != 0x00) {
                    throw new IOException("unexpected inner flags");
                }
                break;
            default:
                throw new IOException("unexpected version");
        }

        final int finalVersion = version;
        final List<FlaggedMessage.Entries.Entry> entries = reader.readList(FlaggedMessage.Entries.Entry.class, entryReader -> RecordCodec.readFlaggedEntry(finalVersion, reader, entryReader));

        return new FlaggedMessage.Entries(entries);
    }

    @SneakyThrows
    private static LockState readLockState(final byte[] input) {
        try {
            // Goes through decode, that is the codec's read method rather than readValue, and
            // rewraps ProtocolException as IOException so it fails like the other decoders; other
            // exceptions pass unchanged.
            return ProtocolCodec.decode(input, new KeyDetailsCodec());
        } catch (Exception e) {
            // decode raises ProtocolException without declaring it
            if (e instanceof ProtocolException) {
                throw new IOException(e);
            }
            throw e;
        }
    }

    private static PushMessage.Result readPushResult(final byte[] input) {
        // Null or empty extra data is logged and yields null instead of a result.
        if ((input == null) || (input.length == 0)) {
            LogFacade.info(TAG, "GetPushRecords response contained empty extra data");
            return null;
        }

        final PrimitiveReader reader = new PrimitiveReader(new ByteArrayInputStream(input));

        // The sized user data precedes the flag byte.
        final byte[] userData = reader.readSizedBytes();

        final int flags = reader.readUnsignedByte();
        boolean hasUserData = ((flags & 0x0001) != 0);
        boolean hasRemaining = ((flags & 0x0004) != 0);

        // An explicit count (bit 0x04) overrides bit 0x01; without it, bit 0x01 counts as one. The
        // result's flag is count > 0: flags 0x05 with count 0 gives false, 0x01 gives true, 0x00
        // gives false.
        int remainingCount = hasRemaining
            ? reader.readUnsignedShort()
            : hasUserData ? 1 : 0;

        return new PushMessage.Result(remainingCount > 0, userData);
    }

    private static KeyValueMessage.Values readKeyValues(final byte[] input) {
        final PrimitiveReader reader = new PrimitiveReader(new ByteArrayInputStream(input));

        // The two sized arrays are read first then second, since Java evaluates arguments left to
        // right.
        return new KeyValueMessage.Values(
            reader.readSizedBytes(),
            reader.readSizedBytes()
        );
    }

    private static Extensible.Builder readExtensibleBuilder(final byte[] input) {
        final PrimitiveReader reader = new PrimitiveReader(new ByteArrayInputStream(input));

        final int flags = reader.readUnsignedByte();

        // Bit 0x01 adds sized extra data; without it the builder gets null.
        final byte[] extraData = (flags & 0x0001) != 0 ? reader.readSizedBytes() : null;
        // these fields are read but not used
        if ((flags & 0x0002) != 0) {
            reader.readUnsignedByte();
        }
        if ((flags & 0x0004) != 0) {
            reader.readUnsignedByte();
        }

        return new Extensible.Builder(extraData);
    }

    @Override
    @SneakyThrows
    protected TypedRecord readValue(final PrimitiveReader reader, final int version) {
        // Record layout: flag byte, type code, attribute type byte, sized attribute data when bit
        // 0x01 is set, sized extra bytes when bit 0x02 is set. For example, flags 0x02 with type
        // code 4 gives null attribute data and a PushMessage.Result decoded from the extra bytes.
        final int flags = reader.readUnsignedByte();
        // Unknown codes fail here before the rest of the record is read; readByte is signed, so
        // codes from 0x80 up also map to null.
        final RecordType recordType = RecordType.forCode(reader.readByte());
        if (recordType == null) {
            throw new IOException("unexpected record type");
        }
        final byte attributeType = reader.readByte();
        final byte[] attributeData = ((flags & 0x0001) != 0)
            ? reader.readSizedBytes()
            : null;

        byte[] extra = null;

        if ((flags & 0x0002) != 0) {
            extra = reader.readSizedBytes();
        }

        // Types without a decoder keep the raw extra bytes. When bit 0x02 was clear, extra is null
        // and no decoder runs.
        final Object data = ((recordType.decoder() != null) && (extra != null))
            ? recordType.decoder().invoke(extra)
            : extra;

        return new TypedRecord(attributeType, attributeData, data);
    }

    /**
     * Maps codes 0 to 9 to singleton types; NONE, BYTES and OPAQUE have no decoder, the rest parse
     * the extra bytes into model objects. forCode, not declaration order, fixes each code.
     */
    public static class RecordType {
        private static final RecordType NONE = new RecordType();
        private static final RecordType BYTES = new RecordType();
        private static final RecordType VALUES = new RecordType(input -> decodeValues(input));
        private static final RecordType OPAQUE = new RecordType();
        private static final RecordType PUSH_RESULT = new RecordType(input -> RecordCodec.readPushResult(input));
        private static final RecordType LOCK_STATE = new RecordType(input -> RecordCodec.readLockState(input));
        private static final RecordType FLAGGED_ENTRIES = new RecordType(input -> RecordCodec.readFlaggedEntries(input));
        private static final RecordType VERSIONED_BLOCK = new RecordType(input -> decodeVersioned(input));
        private static final RecordType IDENTIFIED_LIST = new RecordType(input -> RecordCodec.readIdentifiedList(input));
        private static final RecordType EXTENSIBLE_BUILDER = new RecordType(input -> RecordCodec.readExtensibleBuilder(input));

        private static Object decodeValues(byte[] input) {
            return readKeyValues(input);
        }

        private static Object decodeVersioned(byte[] input) {
            return readVersionedBlock(input);
        }

        /**
         * Null for types whose extra bytes are kept raw.
         */
        final Function<byte[], ?, IOException> decoder;

        private RecordType() {
            this(null);
        }

        private RecordType(final Function<byte[], ?, IOException> decoder) {
            this.decoder = decoder;
        }

        public static RecordType forCode(int code) {
            switch (code) {
                case 0: return NONE;
                case 1: return BYTES;
                case 2: return VALUES;
                case 3: return OPAQUE;
                case 4: return PUSH_RESULT;
                case 5: return LOCK_STATE;
                case 6: return IDENTIFIED_LIST;
                case 7: return EXTENSIBLE_BUILDER;
                case 8: return FLAGGED_ENTRIES;
                case 9: return VERSIONED_BLOCK;
                default: return null;
            }
        }

        public Function<byte[], ?, IOException> decoder() {
            return decoder;
        }
    }
}
