/*
 * Checks the byte formats of the lock protocol codecs through ProtocolCodec, building input with
 * PrimitiveWriter and reading output with PrimitiveReader. The encode helper splits an encoded
 * message into its header fields (format byte 1, flags, code, optional sized data and body). The
 * record helper builds a frame by hand for RecordCodec to decode, so each assertion can check
 * single bytes and fields. Encoding tests cover each message code, the body layouts and how the
 * CommandCodec version changes them. Decoding tests cover each record type, rejected modes, format
 * versions and truncated input, and the last tests round-trip attribute lists and check the hex
 * helpers.
 */
package app.keycontainer

import app.model.*
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import net.dalsalix.mc.tlcp.ProtocolException
import org.junit.Assert.*
import org.junit.Test

class CodecsTest {

    /**
     * Runs block against a writer over an in-memory stream and returns everything it wrote, so
     * tests can build input byte by byte.
     */
    private fun bytes(block: (PrimitiveWriter) -> Unit): ByteArray =
        ByteArrayOutputStream().also { block(PrimitiveWriter(it)) }.toByteArray()

    private fun reader(b: ByteArray) = PrimitiveReader(ByteArrayInputStream(b))

    /**
     * bodySize is kept beside the body reader because bodies written without an inner length are
     * read back with readFixed, which needs the count.
     */
    private class Encoded(val flags: Int, val code: Int, val data: ByteArray?, val body: PrimitiveReader?, val bodySize: Int)

    /**
     * Encodes m and splits the frame: the first byte must be the format version 1, flag 1 means a
     * sized data block follows, and flag 2 means a sized body follows. The code is masked with
     * 0xFF so codes above 0x7F compare as positive ints.
     */
    private fun encode(m: Message, version: Int = 61): Encoded {
        val r = reader(ProtocolCodec.encode(CommandCodec(version), m))
        assertEquals(1, r.readByte().toInt())
        val flags = r.readUnsignedByte()
        val code = r.readByte().toInt() and 0xFF
        val data = if (flags and 1 != 0) r.readSizedBytes() else null
        val body = if (flags and 2 != 0) r.readSizedBytes() else null
        return Encoded(flags, code, data, body?.let { reader(it) }, body?.size ?: 0)
    }

    /**
     * 200 bytes counting up and wrapping past 127 into negative bytes, so both its length and its
     * content go beyond seven bits; hi has the high bit set in both bytes, which exposes any
     * sign-extension slip.
     */
    private val long = ByteArray(200) { it.toByte() }
    private val hi = byteArrayOf(0x80.toByte(), 0xff.toByte())

    @Test fun eachMessageTypeEncodesItsHeaderAndBody() {
        // Messages encoded with no body; IdMessage has null data, so its frame has no data block
        // and e.data is null as well.
        val bodyless = listOf(EmptyMessage(hi, true) to 0x01, SimpleMessage(hi, false) to 0x02, KeyValueMessage(hi, false) to 0x03,
            IdMessage(null, false) to 0x04, PushMessage(hi, false) to 0x07, OtherMessage(hi, false) to 0x08, IdentifiedList(hi, false) to 0x0c)
        for ((m, code) in bodyless) {
            val e = encode(m)
            assertEquals(code, e.code)
            assertNull(e.body)
            assertArrayEquals(m.data(), e.data)
            // Flag 4 must match the message's isFlagged.
            assertEquals(m.isFlagged(), e.flags and 4 != 0)
        }

        // 0xA0_0102_0304 needs 40 bits, so reading it back after the leading zero byte shows the
        // date is not cut down to an int.
        encode(DateMessage(Timestamp(0xA0_0102_0304L))).let {
            assertEquals(0x05, it.code); assertEquals(0, it.body!!.readUnsignedByte()); assertEquals(0xA0_0102_0304L, it.body.readDate().value)
        }
        // TypedMessage(2, 5) leads its body with 0x12 and TypedMessage(1, 1) with 0x01, so that
        // leading byte follows the arguments.
        encode(TypedMessage(2, 5)).let {
            assertEquals(0x06, it.code); assertEquals(0x12, it.body!!.readUnsignedByte()); assertEquals(5, it.body.readUnsignedByte())
        }
        assertEquals(0x01, encode(TypedMessage(1, 1)).body!!.readUnsignedByte())
        encode(FlaggedMessage(true, true)).let { assertEquals(0x11, it.code); assertEquals(3, it.body!!.readUnsignedByte()) }
        // Flags are exactly 0x02 here: the 200 bytes sit raw in the body, read with readFixed, and
        // no data block is written.
        for ((m, code) in listOf(BytesMessage(long) to 0x09, DataMessage(long) to 0x0a, ContentMessage(long) to 0x0b)) {
            val e = encode(m)
            assertEquals(code, e.code)
            assertEquals(0x02, e.flags) // the body only: a DataMessage's bytes are not also the header's data
            assertArrayEquals(long, e.body!!.readFixed(e.bodySize))
        }
        // The body's first byte is 0x03 with extra bytes and 0x02 without; 0xff80 lies above the
        // signed short range, so it must come back through readUnsignedShort.
        for ((m, code) in listOf(ExtendedMessageOne(1, 0xff80, hi) to 0x0d, ExtendedMessageTwo(2, 3, null) to 0x0e)) {
            val e = encode(m)
            val b = e.body!!
            assertEquals(code, e.code)
            assertEquals(if (m.extra() != null) 0x03 else 0x02, b.readUnsignedByte())
            assertEquals(m.first(), b.readUnsignedShort())
            assertEquals(m.second(), b.readUnsignedShort())
            if (m.extra() != null) assertArrayEquals(hi, b.readSizedBytes())
        }
        encode(PrefixedMessage(7, long)).let {
            assertEquals(0x12, it.code); assertEquals(0x11, it.body!!.readUnsignedByte())
            assertEquals(7, it.body.readUnsignedShort()); assertArrayEquals(long, it.body.readPrefixedBytes())
        }
        // 300 does not fit in one byte, so it follows the bytes 0x0e, 2 and 1 as a full unsigned
        // short.
        encode(IdExtensible(300, null)).let {
            assertEquals(0x41, it.code); val b = it.body!!
            assertEquals(listOf(0x0e, 2, 1, 300), listOf(b.readUnsignedByte(), b.readUnsignedByte(), b.readUnsignedByte(), b.readUnsignedShort()))
        }
        encode(PlainExtensible(hi)).body!!.let { assertEquals(0x12, it.readUnsignedByte()); assertArrayEquals(hi, it.readSizedBytes()) }
        // The CommandCodec version changes the body: PlainExtensible(null) leads with 0x02 at
        // version 52 and 0x00 at 51, and with data it throws at version 60 while the default 61
        // writes it.
        assertEquals(0x02, encode(PlainExtensible(null), 52).body!!.readUnsignedByte())
        assertEquals(0x00, encode(PlainExtensible(null), 51).body!!.readUnsignedByte())
        assertThrows(UnsupportedOperationException::class.java) { encode(PlainExtensible(hi), 60) }

        // The PairValueCodec output is read straight through: bytes 1 and 2, the two bytes of hi,
        // then 0x0105 as an unsigned short.
        val pair = reader(ProtocolCodec.encode(PairValueCodec(), PairValue(hi, 0x0105)))
        assertEquals(listOf(1, 2, 0x80, 0xff, 0x0105), listOf(pair.readByte().toInt(), pair.readByte().toInt(), pair.readUnsignedByte(), pair.readUnsignedByte(), pair.readUnsignedShort()))
        // A StatusMessage with Error encodes to exactly the two bytes 1, 2.
        assertArrayEquals(byteArrayOf(1, 2), ProtocolCodec.encode(StatusCodec(), StatusMessage(StatusMessage.Status.Error)))
    }

    /**
     * Builds a record frame by hand: version 1, flags 3 when extra bytes follow or 1 otherwise,
     * the code and type 0x85 as BER bytes, hi as the sized data, then extra as a second sized
     * block.
     */
    private fun record(code: Int, extra: ByteArray?): TypedRecord = ProtocolCodec.decode(bytes {
        it.writeRawByte(1)
        it.writeRawByte(if (extra != null) 3 else 1)
        it.writeBerByte(code.toByte())
        it.writeBerByte(0x85.toByte())
        it.writeSizedBytes(hi)
        if (extra != null) it.writeSizedBytes(extra)
    }, RecordCodec())

    @Test fun eachRecordTypeDecodesWhatTheLockWrites() {
        // Codes 0, 1 and 3 hand back the extra bytes unparsed as the value, with type and data
        // taken from the header.
        for (code in listOf(0, 1, 3)) {
            val r = record(code, long)
            assertEquals(0x85.toByte(), r.type()); assertArrayEquals(hi, r.data()); assertArrayEquals(long, r.value() as ByteArray)
        }
        // without extra bytes (bit 0x02 clear) no value, also for a type that has a decoder
        for (code in listOf(1, 5)) assertNull(record(code, null).value())

        (record(2, bytes { it.writeSizedBytes(hi); it.writeSizedBytes(long) }).value() as KeyValueMessage.Values).let {
            assertArrayEquals(hi, it.key()); assertArrayEquals(long, it.value())
        }
        // Code 4 carries sized user data, a flags byte and an optional encoded count. hasMore is
        // true for flags 0x81 with no count and for 0x04 with count 0x8000, and false for 0x05
        // with count 0 and for flags 0, so a nonzero flags byte alone does not decide it.
        val push = { flags: Int, count: Int? -> record(4, bytes { it.writeSizedBytes(hi); it.writeRawByte(flags.toByte()); if (count != null) it.writeEncodedInt(count) }).value() as PushMessage.Result }
        assertTrue(push(0x81, null).hasMore()); assertArrayEquals(hi, push(0x81, null).userData())
        assertFalse(push(0x05, 0).hasMore()); assertTrue(push(0x04, 0x8000).hasMore()); assertFalse(push(0, null).hasMore())

        // Code 5 lays out a lock state: two leading bytes, sized bytes, the encoded protocol
        // version, the encoded status value, four raw bytes, a list of (kind, value) items, then
        // an encoded 4, a byte, and the prefixed vendor and serial.
        val lockState = record(5, bytes {
            it.writeRawByte(1); it.writeRawByte(0x22); it.writeSizedBytes(hi); it.writeEncodedInt(0x20)
            it.writeEncodedLong(1_700_000_000L); it.writeRawBytes(byteArrayOf(0, 0, 0, 30))
            it.writeList(listOf(2 to 250, 3 to 0xfff6, 0x90 to 7)) { s, w -> w.writeRawByte(s.first.toByte()); w.writeEncodedInt(s.second) }
            it.writeEncodedInt(4); it.writeRawByte(0x14); it.writePrefixedBytes("ACME".toByteArray()); it.writePrefixedBytes("SN-1".toByteArray())
        }).value() as LockState
        assertArrayEquals(hi, lockState.bytes)
        assertEquals(0x20, lockState.protocolVersion)
        assertEquals(1_700_000_000L, lockState.status.value)
        // Item values scale by kind: 250 under HUNDREDTHS gives 2.5, 0xfff6 read as signed 16 bits
        // is -10 and under SIGNED_TENTHS gives -1.0, and the unknown kind 0x90 gives a null kind
        // with 7 unscaled. Rounding to two decimals keeps floating-point error out of the
        // comparison.
        assertEquals(listOf(StatusItem.Kind.HUNDREDTHS to 2.5, StatusItem.Kind.SIGNED_TENTHS to -1.0, null to 7.0),
            lockState.statusItems.map { it.kind to Math.round(it.value * 100) / 100.0 })
        assertEquals("ACME", lockState.vendor); assertEquals("SN-1", lockState.serial)
        // a list of 128 items, as writeList writes it, reads back whole
        assertEquals(128, reader(bytes { w -> w.writeList(List(128) { it }) { i, iw -> iw.writeRawByte(i.toByte()) } }).readList(Int::class.javaObjectType) { it.readUnsignedByte() }.size)

        // One key entry: 1, the mode byte, key index 0x8001, local key "k" and a 130-byte serial,
        // both prefixed; the index and the serial length each exceed 127.
        val key = { mode: Int -> bytes { it.writeRawByte(1); it.writeRawByte(mode.toByte()); it.writeEncodedInt(0x8001); it.writePrefixedBytes("k".toByteArray()); it.writePrefixedBytes(ByteArray(130) { 0x41 }) } }
        (record(6, bytes { it.writeRawByte(1); it.writeEncodedInt(0xbeef); it.writeRawByte(0); it.writeBerByte(2); it.writeRawBytes(key(1)); it.writeRawBytes(key(2)) }).value() as IdentifiedList.Body).let {
            assertEquals(0xbeef, it.id())
            // Mode bytes 1 and 2 map to OwnerMode and Unauthenticated, in list order.
            assertEquals(listOf(KeyInfo.Mode.OwnerMode, KeyInfo.Mode.Unauthenticated), it.entries().map { k -> k.mode })
            val k = it.entries()[0]
            assertTrue(k.isFlagged); assertEquals(0x8001, k.keyIndex); assertEquals("k", k.localKey); assertEquals(130, k.serialNumber.length)
        }
        // A single entry with mode 3 makes the whole list fail with ProtocolException.
        assertThrows(ProtocolException::class.java) { record(6, bytes { it.writeRawByte(1); it.writeEncodedInt(1); it.writeRawByte(0); it.writeBerByte(1); it.writeRawBytes(key(3)) }) }

        // Code 7: a leading byte of 3 brings sized extra data, and the trailing byte 9 is left
        // unread without error; a lone 0 gives null extra data.
        assertArrayEquals(hi, (record(7, bytes { it.writeRawByte(3); it.writeSizedBytes(hi); it.writeRawByte(9) }).value() as Extensible.Builder).extraData())
        assertNull((record(7, byteArrayOf(0)).value() as Extensible.Builder).extraData())

        (record(8, bytes { it.writeRawByte(2); it.writeRawByte(0); it.writeBerByte(2)
            it.writeRawByte(3); it.writeSizedBytes(hi); it.writeRawBytes(byteArrayOf(0x80.toByte(), 0, 0, 1)); it.writeEncodedInt(0x9000)
            it.writeRawByte(0); it.writeSizedBytes(long) }).value() as FlaggedMessage.Entries).entries().let {
            // The raw bytes 0x80, 0, 0, 1 read as the unsigned 0x80000001, which is above
            // Int.MAX_VALUE; an entry led by 0 has neither reference nor size.
            assertArrayEquals(hi, it[0].data()); assertEquals(0x80000001L, it[0].reference()); assertEquals(0x9000, it[0].size())
            assertArrayEquals(long, it[1].data()); assertNull(it[1].reference()); assertNull(it[1].size())
        }
        // The same type with a leading 1 in place of 2, a count of 1, sized hi and four zero bytes
        // still decodes to a value.
        assertNotNull((record(8, bytes { it.writeRawByte(1); it.writeRawByte(0); it.writeBerByte(1); it.writeSizedBytes(hi); it.writeRawBytes(ByteArray(4)) }).value()))

        (record(9, bytes { it.writeRawByte(0x11); it.writeEncodedInt(0xfffe); it.writePrefixedBytes(long) }).value() as VersionedBlock).let {
            assertEquals(0xfffe, it.extra()); assertArrayEquals(long, it.data())
        }
        assertThrows(ProtocolException::class.java) { record(9, bytes { it.writeRawByte(0x12); it.writePrefixedBytes(hi) }) }
        // Type 10 fails with error code 28, the same code used below for empty and cut-short
        // frames.
        assertEquals(28, assertThrows(ProtocolException::class.java) { record(10, hi) }.code)
    }

    @Test fun readRejectsAnotherFormatVersionAndTruncatedInput() {
        // A frame with format byte 2 fails with code 27; an empty frame and [1, 1, 1], whose flag
        // 1 announces a data block that never arrives, fail with 28.
        assertEquals(27, assertThrows(ProtocolException::class.java) { ProtocolCodec.decode(byteArrayOf(2, 1, 0, 0), RecordCodec()) }.code)
        assertEquals(28, assertThrows(ProtocolException::class.java) { ProtocolCodec.decode(ByteArray(0), RecordCodec()) }.code)
        assertEquals(28, assertThrows(ProtocolException::class.java) { ProtocolCodec.decode(byteArrayOf(1, 1, 1), RecordCodec()) }.code)
    }

    @Test fun attributeListsRoundTripWithTheirArrayIndex() {
        // One attribute has no array index and the other has 0x81, which has its high bit set.
        val payload = ProtocolPayload(listOf(Attribute(AttributeType.Command, null, long), Attribute(AttributeType.ControlEvent, 0x81, hi)))
        val encoded = ProtocolCodec.encodePayload(payload)
        val back = ProtocolCodec.decode(encoded, AttributeListCodec()).attributes
        assertEquals(listOf(AttributeType.Command to null, AttributeType.ControlEvent to 0x81), back.map { it.type to it.arrayIndex })
        assertArrayEquals(long, back[0].data); assertArrayEquals(hi, back[1].data)

        // A single attribute encoded on its own reads back through readAttribute with its array
        // index intact.
        val one = ProtocolCodec.encodeRecord(payload.attributes[1])
        assertEquals(0x81, AttributeListCodec.readAttribute(reader(one)).arrayIndex)
        // A payload built from one raw byte array encodes back to exactly those bytes, with no
        // header added.
        assertArrayEquals(hi, ProtocolCodec.encodeRecord(ProtocolCodec.toPayload(listOf(hi)).attributes[0]))
    }

    @Test fun hexHelpers() {
        // fromHex accepts either letter case and turns "80" into -128; toHex writes lowercase with
        // the given separator; an odd number of digits throws NumberFormatException.
        assertArrayEquals(byteArrayOf(0x0a, -1, -128), ProtocolCodec.fromHex("0aFF80"))
        assertEquals("0a:ff:80", ProtocolCodec.toHex(byteArrayOf(0x0a, -1, -128), ":"))
        assertThrows(NumberFormatException::class.java) { ProtocolCodec.fromHex("abc") }
    }
}
