/*
 * Frames messages over another CardSession. send prepends a two-byte big-endian length. receive
 * loops over inner receives, takes the length from the first chunk, and appends payload bytes
 * until that many have arrived. Each receive call owns a fresh length cell and buffer, which all
 * its loop passes share.
 */
package ble;

import app.log.Box;

import card.channel.CardSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import tasks.Async;
import tasks.CancellationToken;
import tasks.CancellationTokens;
import tasks.LoopControl;
import tasks.Task2;

/**
 * Adapter that wraps another {@link CardSession} instance, prefixes each sent message with its
 * two-byte length and reassembles received chunks until the announced length has been read.
 */
public class LengthPrefixedChannel implements CardSession {

    private final CardSession inner;

    public LengthPrefixedChannel(CardSession inner) {
        this.inner = inner;
    }

    @Override
    public Task2<Void> selectApplet(CancellationToken ct) {
        return inner.selectApplet(ct);
    }

    @Override
    public Task2<Void> reset() {
        return inner.reset();
    }

    @Override
    public Task2<Void> send(byte[] data, CancellationToken ct) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream(data.length + 2);
        // This is a big-endian prefix, so 300 bytes gives 0x01 0x2C. Lengths above 65535 do not
        // fit, since write(int) keeps only the low 8 bits.
        stream.write(data.length >> 8);
        stream.write(data.length & 0xFF);

        try {
            stream.write(data);
        } catch (IOException e) {
            // unreachable
            throw new RuntimeException(e);
        }

        return inner.send(stream.toByteArray(), ct);
    }

    @Override
    public Task2<byte[]> receive(CancellationToken ct) {
        Box<Integer> receiveLength = new Box<>();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        return Async.asyncLoop(() -> readFrame(ct, receiveLength, stream))
                .map((ignored) -> toFrameBytes(stream, receiveLength, ignored));
    }

    private Task2<LoopControl> readFrame(
            CancellationToken ct, Box<Integer> receiveLength, ByteArrayOutputStream stream) {

        return Async.unwrapTask(() -> readChunk(ct))
                .map((bytes) -> readChunkLength(receiveLength, stream, ct, bytes));
    }

    private Task2<byte[]> readChunk(CancellationToken ct) {
        // Each chunk gets its own 5000 timeout layered on ct, so the limit applies per chunk, not
        // to the whole frame.
        return inner.receive(CancellationTokens.withTimeout(ct, 5000));
    }

    private static LoopControl readChunkLength(
            Box<Integer> receiveLength, ByteArrayOutputStream stream,
            CancellationToken ct, byte[] chunk) throws IOException {

        // An empty chunk, or a first chunk shorter than the two header bytes, fails the receive
        // with IOException.
        if (chunk.length == 0) {
            throw new IOException();
        }

        int offset = 0;
        if (receiveLength.value == null) {
            if (chunk.length < 2) {
                throw new IOException();
            }

            // For example, header bytes 0x00 0x05 set the length to 5, and the rest of that chunk
            // counts as payload.
            receiveLength.value = ((int) (chunk[0] & 0xFF)) << 8 | ((int) (chunk[1] & 0xFF));
            offset = 2;
        }

        stream.write(chunk, offset, chunk.length - offset);
        if (stream.size() < receiveLength.value) {
            // Cancellation is checked only before another pass, so a completed frame is returned
            // even if ct was cancelled.
            ct.throwIfCancellationRequested();
            return LoopControl.Continue;
        } else {
            return LoopControl.Break;
        }
    }

    private static byte[] toFrameBytes(
            ByteArrayOutputStream stream, Box<Integer> receiveLength, Void ignored) throws IOException {
        // A chunk that overshoots the announced length still ends the loop but fails here; for
        // example, length 4 with 5 payload bytes.
        if (stream.size() != receiveLength.value) {
            throw new IOException();
        }

        return stream.toByteArray();
    }
}
