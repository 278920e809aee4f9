/*
 * Runs the card-session relay against a WebSocket stub that plays the server side of the relay
 * protocol on a local port. A ReversingCard stands in for the card and records the calls it gets,
 * so the test can check both the session's call order and the bytes that travel back. One test
 * exchanges a data frame for the card's reply and ends on a success result frame. The other ends
 * at once on an error result frame that carries an error descriptor.
 */
package net.elvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tasks.TaskRulesTest.await;
import static tasks.TaskRulesTest.failure;

import com.dalronor.stubs.trustservice.WebSocketRelayStub;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zallevo.mobile.error.TkException;

import card.channel.CardSession;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import net.dalsalix.mc.rest.RequestHeader;
import net.dalsalix.mc.rest.RequestUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tasks.Async;
import tasks.CancellationToken;
import tasks.CancellationTokens;
import tasks.Task2;

/**
 * The relay of a card session over a local WebSocket: DataConnectionRelayImpl over
 * SslWebSocketFactory and ManagedWebSocket, as the SDK's command facade calls it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RelayTest {

    /** A card that answers each command with its bytes reversed. */
    private static class ReversingCard implements CardSession {
        /**
         * The order of card calls, which the first test compares with select, send, receive,
         * reset.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Holds the reversed copy of the last command until receive returns it; it is null if send
         * was never called.
         */
        private byte[] pending;

        @Override
        public Task2<Void> selectApplet(CancellationToken ct) {
            calls.add("select");
            return Async.completedVoid();
        }

        @Override
        public Task2<Void> reset() {
            calls.add("reset");
            return Async.completedVoid();
        }

        @Override
        public Task2<Void> send(byte[] data, CancellationToken ct) {
            // The clone means the reversal works on a copy and leaves the relay's array as it was.
            pending = data.clone();
            // Swaps pairs from both ends toward the middle. For 3 bytes only indices 0 and 2 swap,
            // and the middle byte stays.
            for (int i = 0; i < pending.length / 2; i++) {
                byte b = pending[i];
                pending[i] = pending[pending.length - 1 - i];
                pending[pending.length - 1 - i] = b;
            }
            calls.add("send");
            return Async.completedVoid();
        }

        @Override
        public Task2<byte[]> receive(CancellationToken ct) {
            calls.add("receive");
            return Async.fromValue(pending);
        }
    }

    private WebSocketRelayStub stub;

    @After
    public void tearDown() throws Exception {
        // Each test assigns stub, and this stops it even when an assertion has failed.
        stub.close();
    }

    @Test
    public void serverDataFramesReachTheCardAndItsRepliesGoBackUntilTheResultFrame() throws Exception {
        // Synchronised because the stub's handler adds to it from another thread than the one
        // making the assertions.
        List<String> serverSaw = Collections.synchronizedList(new ArrayList<>());
        stub = WebSocketRelayStub.start(0, c -> {
            serverSaw.add(c.path() + " " + c.header("x-test"));
            // nv-websocket-client may report a message that follows the handshake at once before
            // onConnected (its issue #237), which ManagedWebSocket takes for a failed connect.
            Thread.sleep(300);
            c.sendText("{\"frameType\":\"Data\",\"data\":\"AQID\",\"progress\":0.5}");
            // The relay answers the data frame with a JSON object; the stub reads its state and
            // its data, the card's reply in Base64.
            JsonObject response = JsonParser.parseString(c.receiveText()).getAsJsonObject();
            serverSaw.add(response.get("state").getAsString());
            byte[] cardReply = Base64.getDecoder().decode(response.get("data").getAsString());
            // Echoes the card's reply as the result, so the relay's result is exactly what the
            // card returned.
            c.sendText("{\"isResult\":true,\"resultCode\":\"Ok\",\"result\":\"" + Base64.getEncoder().encodeToString(cardReply) + "\",\"progress\":1.0}");
        });
        ReversingCard card = new ReversingCard();
        List<Float> progress = new ArrayList<>();

        String result = await(new DataConnectionRelayImpl(new SslWebSocketFactory(null)).requestResponse(
                RequestUtils.headers(Collections.singletonList(new RequestHeader("x-test", "yes"))), card,
                stub.url("/api/v1/Direct/LockSync/Synchronize?pv=4"), 5000, progress::add, CancellationTokens.NONE)).get();

        // The card reversed the data frame's bytes and the stub echoed them, so the result is
        // those bytes in reverse order, encoded in Base64.
        assertEquals("AwIB", result);
        assertEquals("/api/v1/Direct/LockSync/Synchronize?pv=4 yes", serverSaw.get(0));
        assertEquals("Ok", serverSaw.get(1));
        // One progress value from the data frame (0.5) and one from the result frame (1.0), in
        // that order.
        assertEquals(List.of(0.5f, 1.0f), progress);
        assertEquals(List.of("select", "send", "receive", "reset"), card.calls);
    }

    @Test
    public void aFailedResultFrameEndsInTheServersError() throws Exception {
        stub = WebSocketRelayStub.start(0, c -> {
            Thread.sleep(300);
            c.sendText(
                "{\"frameType\":\"Result\",\"resultCode\":\"Error\",\"resultType\":\"TkErrorDescriptor\","
                        + "\"result\":{\"errorCode\":\"Lock.Denied\",\"errorMessage\":\"no key\"}}");
        });

        // No headers and no progress callback are passed here.
        Exception e = failure(new DataConnectionRelayImpl(new SslWebSocketFactory(null)).requestResponse(
                null, new ReversingCard(), stub.url("/relay"), 5000, null, CancellationTokens.NONE));

        assertTrue(e instanceof TkException);
        assertEquals("Lock.Denied", ((TkException) e).getErrorCode());
    }
}
