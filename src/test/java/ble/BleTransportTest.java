package ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tasks.TaskRulesTest.await;
import static tasks.TaskRulesTest.failure;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.log.ObservableValue;
import functional.Observable;
import tasks.Async;
import tasks.CancellationToken;
import tasks.CancellationTokens;
import tasks.Task2;

/**
 * The sliding-window transport and the length framing above it, as BleLockCommunicatorImpl stacks
 * them, against the lock's end of the link over a fake BleConnection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BleTransportTest {
    private static final CancellationToken NONE = CancellationTokens.NONE;

    /**
     * The lock's end: answers the hello, takes frames in order, acks when asked, reports a gap
     * when a frame arrives ahead of the expected one, ignores repeats; drops the writes whose
     * index is in drop. Its notifications arrive later on the main Looper, as GATT callbacks do.
     */
    static class Peer implements BleConnection {
        final ObservableValue<byte[]> notifications = new ObservableValue<>();
        final List<byte[]> written = new ArrayList<>();
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        final Set<Integer> drop = new HashSet<>();
        final byte[] helloReply;
        final int mtu;
        int expected = 1;
        int sentFrameId = 0;
        boolean disconnected;

        Peer(byte[] helloReply, int mtu) {
            this.helloReply = helloReply;
            this.mtu = mtu;
        }

        int lastAccepted() {
            return (expected + 126) % 127;
        }

        void notify(byte[] frame) {
            new Handler(Looper.getMainLooper()).post(() -> notifications.publish(frame));
        }

        /** One data frame from the lock; the last asks for an ack. */
        void send(byte[] payload, boolean last) {
            sentFrameId++;
            byte[] frame = new byte[payload.length + 2];
            System.arraycopy(payload, 0, frame, 0, payload.length);
            frame[payload.length] = (byte) (sentFrameId | (last ? 0x80 : 0));
            frame[payload.length + 1] = (byte) lastAccepted();
            notify(frame);
        }

        @Override
        public Task2<Void> write(byte[] frame, CancellationToken ct) {
            written.add(frame);
            if (drop.remove(written.size() - 1) || frame.length < 2) {
                return Async.completedVoid();
            }
            if (frame.length == 7 && frame[0] == 1 && frame[6] == (byte) 0xFF) {
                notify(helloReply);
                return Async.completedVoid();
            }
            int control = frame[frame.length - 2] & 0xFF;
            int id = control & 0x7F;
            if (id == expected) {
                received.write(frame, 0, frame.length - 2);
                expected = (expected + 1) % 127;
                if ((control & 0x80) != 0) {
                    notify(new byte[]{0x7F, (byte) lastAccepted()});
                }
            } else if (id != 0x7F && (id - expected + 127) % 127 < 63) {
                notify(new byte[]{0x7F, (byte) (lastAccepted() | 0x80)});
            }
            return Async.completedVoid();
        }

        @Override
        public Task2<Void> connect(CancellationToken ct) {
            return Async.completedVoid();
        }

        @Override
        public Task2<Void> disconnect() {
            disconnected = true;
            return Async.completedVoid();
        }

        @Override
        public Observable<Void> disconnectEvents() {
            return new ObservableValue<Void>().observe();
        }

        @Override
        public Observable<byte[]> notifications() {
            return notifications.observe();
        }

        @Override
        public int getMtu() {
            return mtu;
        }
    }

    static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (i + 1);
        return b;
    }

    /** The control byte (frame id, 0x80 asking for an ack) of each frame written from index from. */
    static List<Integer> controls(Peer peer, int from) {
        List<Integer> c = new ArrayList<>();
        for (byte[] f : peer.written.subList(from, peer.written.size())) c.add(f[f.length - 2] & 0xFF);
        return c;
    }

    @Test
    public void handshakeFramesAcksAndDisconnect() {
        // The lock answers with type 2, 20-byte packets and a window of 4.
        Peer peer = new Peer(new byte[]{1, 2, 20, 0, 4, 0, (byte) 0xFF}, 77);
        BleTransport transport = new BleTransport(peer, 34);
        await(transport.selectApplet(NONE)).get();
        assertArrayEquals(new byte[]{1, 2, (byte) 0xFF, (byte) 0xFF, 34, (byte) 0x82, (byte) 0xFF}, peer.written.get(0));

        // 40 bytes in 18-byte payloads plus control and ack bytes; the last frame asks for an ack.
        byte[] data = bytes(40);
        await(transport.send(data, NONE)).get();
        assertEquals(List.of(1, 2, 0x83), controls(peer, 1));
        assertEquals(20, peer.written.get(1).length);
        assertEquals(6, peer.written.get(3).length);
        assertArrayEquals(data, peer.received.toByteArray());

        // A frame of the lock that asks for an ack is delivered and acked with an empty frame.
        Task2<byte[]> response = transport.receive(NONE);
        peer.send(new byte[]{9, 8, 7}, true);
        assertArrayEquals(new byte[]{9, 8, 7}, await(response).get());
        assertArrayEquals(new byte[]{0x7F, 1}, peer.written.get(peer.written.size() - 1));

        await(transport.reset()).get();
        assertArrayEquals(new byte[]{1}, peer.written.get(peer.written.size() - 1));
        assertTrue(peer.disconnected);
    }

    @Test
    public void lostFramesAreSentAgain() {
        // A bare two-byte hello reply: type 1, 20-byte packets whatever the MTU, window 16.
        Peer peer = new Peer(new byte[]{0x7F, 0}, 77);
        BleTransport transport = new BleTransport(peer, 34);
        await(transport.selectApplet(NONE)).get();

        // Frame 2 is lost: the lock reports the gap after frame 1, and 2 and 3 go again.
        peer.drop.add(2);
        byte[] first = bytes(40);
        await(transport.send(first, NONE)).get();
        assertEquals(List.of(1, 2, 0x83, 2, 0x83), controls(peer, 1));
        assertEquals(20, peer.written.get(1).length);

        // The last frame is lost and no ack comes: after the ack timeout all unacked frames go again.
        int from = peer.written.size();
        peer.drop.add(from + 2);
        byte[] second = bytes(40);
        await(transport.send(second, NONE)).get();
        assertEquals(List.of(4, 5, 0x86, 4, 5, 0x86), controls(peer, from));

        ByteArrayOutputStream both = new ByteArrayOutputStream();
        both.write(first, 0, 40);
        both.write(second, 0, 40);
        assertArrayEquals(both.toByteArray(), peer.received.toByteArray());
    }

    @Test
    public void lengthPrefixedChannelReassemblesChunks() {
        Peer peer = new Peer(new byte[]{1, 2, 20, 0, 16, 0, (byte) 0xFF}, 77);
        LengthPrefixedChannel channel = new LengthPrefixedChannel(new BleTransport(peer, 34));
        await(channel.selectApplet(NONE)).get();

        // Sent with a big-endian two-byte length in front.
        await(channel.send(bytes(3), NONE)).get();
        assertArrayEquals(new byte[]{0, 3, 1, 2, 3}, peer.received.toByteArray());

        // A 300-byte message (0x01 0x2C) in three chunks comes back whole.
        byte[] message = bytes(300);
        Task2<byte[]> whole = channel.receive(NONE);
        peer.send(concat(new byte[]{1, 0x2C}, java.util.Arrays.copyOfRange(message, 0, 100)), false);
        peer.send(java.util.Arrays.copyOfRange(message, 100, 200), false);
        peer.send(java.util.Arrays.copyOfRange(message, 200, 300), true);
        assertArrayEquals(message, await(whole).get());

        // More bytes than announced fail the receive.
        Task2<byte[]> tooLong = channel.receive(NONE);
        peer.send(new byte[]{0, 1, 5, 6}, true);
        assertTrue(failure(tooLong) instanceof IOException);
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
