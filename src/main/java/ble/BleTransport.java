/*
 * Implements a card session over a BLE connection as a windowed, acknowledged frame protocol whose
 * 7-bit frame IDs wrap modulo 127. selectApplet subscribes to the connection's notifications and
 * disconnect events, connects, and repeats a hello exchange until the peer's parameters arrive.
 * send and receive both run startTransfer, whose loop alternates between taking at most one
 * notification from receiveBuffer and writing at most one frame carrying data, acknowledgements or
 * both. A transfer's progress lives in Box objects shared across loop iterations, while frame
 * counters, window and packet size stay on the instance between transfers. Only one transfer may
 * be pending at a time.
 */
package ble;

import com.zallevo.mobile.concurrent.AsyncException;

import app.log.Box;
import app.log.LogFacade;

import tasks.Async;
import tasks.CancellationToken;
import tasks.CancellationTokens;
import tasks.LoopControl;
import tasks.Outcome;
import tasks.Task2;

import async.WaitingQueue;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.CancellationException;

import net.dalsalix.mc.ble.ConnectionLostException;

import functional.Cancelable2;

import card.channel.CardSession;

/**
 * Each frame is its payload followed by two bytes: a control byte holding the sender's frame ID,
 * whose high bit asks for an acknowledgement, and an ack byte holding the last in-order frame
 * received, whose high bit reports lost frames. 0x7F in the low seven bits means no ID, and 0xFF
 * as the last byte marks a hello frame.
 */
public class BleTransport implements CardSession {
    private static final String logTag = "TkBleTransport";

    /**
     * onFrameReceived drops frames only in NotConnected. Transfers need Connected, and
     * selectApplet needs NotConnected.
     */
    private enum ConnectionState {
        NotConnected,
        Connecting,
        Connected
    }

    private final BleConnection connection;
    private final int maxWindowSize;
    /**
     * Raw notifications wait here until the handshake or the exchange loop takes them.
     * releaseResources cancels every waiter.
     */
    private final WaitingQueue<byte[]> receiveBuffer = new WaitingQueue<>();
    /**
     * Holds in-order payloads with their two trailing bytes stripped. A send can queue payloads
     * the peer sent meanwhile, and the next receive returns them without touching the link.
     */
    private final Queue<byte[]> receivedPackets = new ArrayDeque<>();
    /**
     * Frame size including the two ID bytes. It stays 20 until a peer with message type 2 or
     * higher allows more, and it is capped by the connection MTU.
     */
    private int packetSize = 20;
    private HelloParams peerParams = null;
    /**
     * Maximum number of unacknowledged frames in flight. It is -1 until a hello response sets it
     * and shrinks on receive timeouts.
     */
    private int windowSize = -1;
    /**
     * Bounds each handshake wait and each blocking wait in the exchange loop. A timeout with
     * unacknowledged data triggers retransmission.
     */
    private long ackTimeoutMillis = 750;
    private long sendTimeoutMillis = 2000;

    /**
     * Holds the done flag of the running transfer, or null when none runs. onConnectionLost sets
     * it so the loop's next receive fails.
     */
    private Box<Boolean> pendingOperation;
    private ConnectionState state = ConnectionState.NotConnected;
    /**
     * Both counters start at 0, so the first data frame sent or expected has ID 1.
     */
    private int lastSentFrameId;
    private int lastReceivedFrameId;
    /**
     * Both subscriptions are created in selectApplet and closed in releaseResources.
     */
    private Cancelable2 disconnectSubscription;
    private Cancelable2 receiveSubscription;

    /**
     * maxWindowSize must lie in 1..63, the range parseHelloResponse clamps the peer's window to.
     * It is announced in every hello frame.
     */
    public BleTransport(BleConnection connection, int maxWindowSize) {
        if (maxWindowSize <= 0 || maxWindowSize > 63) {
            throw new IllegalArgumentException();
        }

        this.connection = connection;
        this.maxWindowSize = maxWindowSize;
    }

    /**
     * Tests start <= val < end on the circle of 127 IDs by lifting values below start by 127. For
     * example, start 120, end 5, val 2 gives e=132 and v=129, so true, while val 10 gives v=137,
     * false. When start equals end the range is empty.
     */
    static boolean isInCircularRange(int start, int end, int val) {
        int e = end < start ? end + 127 : end;
        int v = val < start ? val + 127 : val;
        return start <= v && v < e;
    }

    /**
     * Counts steps forward from destination to source modulo 127. frameDistance(3, 125) lifts 3 to
     * 130 and returns 5. With destination 1 it yields the ID before source, so 0 gives 126.
     */
    private static int frameDistance(int sourceFrameId, int destinationFrameId) {
        int s = sourceFrameId < destinationFrameId ? sourceFrameId + 127 : sourceFrameId;
        return s - destinationFrameId;
    }

    /**
     * 126 wraps to 0.
     */
    private static int nextFrameId(int currentFrameId) {
        return (currentFrameId + 1) % 127;
    }

    /**
     * Returns true when receivedFrameId is at most maxDistance steps after lastReceivedFrameId
     * once unwrapped. For example, last 120 and received 10 become 137, which is within 63 of 120.
     */
    private static boolean isWithinWindow(int lastReceivedFrameId, int receivedFrameId, int maxDistance) {
        if (receivedFrameId < lastReceivedFrameId) {
            // frame IDs wrap around after 126
            receivedFrameId = receivedFrameId + 127;
        }

        return receivedFrameId <= lastReceivedFrameId + maxDistance;
    }

    /**
     * The loop ends only when handleHelloResponse returns Break or an error occurs. Each round
     * without a reply sends a fresh hello.
     */
    private Task2<Void> startHandshake(CancellationToken cancellationToken) {
        return Async.asyncLoop(() ->
                performHandshake(cancellationToken));
    }

    /**
     * One round writes a hello that asks for a reply, waits up to ackTimeoutMillis for the next
     * notification, then checks it.
     */
    private Task2 performHandshake(CancellationToken cancellationToken) {
        return Async.unwrapTask(() ->
                sendHelloRequest(cancellationToken))

                .flatMap(rx ->
                        receiveHelloResponse(cancellationToken, rx))

                .map(rx ->
                        handleHelloResponse(cancellationToken, rx));
    }

    private Task2<Void> sendHelloRequest(CancellationToken cancellationToken) {
        // Announces message type 2, the largest 16-bit packet size and this side's window. The
        // true flag sets the reply-request bit.
        byte[] txData = buildHelloFrame(new HelloParams(2, 65535, maxWindowSize), true);
        return connection.write(txData, cancellationToken);
    }

    private Task2<Box<byte[]>> receiveHelloResponse(CancellationToken cancellationToken,
                                       Void ignored) {
        return receiveBuffer.take(ackTimeoutMillis, cancellationToken);
    }

    /**
     * No frame means the wait ended empty, so the loop sends another hello. A valid reply stores
     * the peer's parameters and adopts its window, and an invalid one fails the handshake.
     */
    private LoopControl handleHelloResponse(CancellationToken cancellationToken, Box<byte[]> rxb) throws IOException {
        byte[] rx = rxb != null ? rxb.value : null;
        if (rx == null) {
            return LoopControl.Continue;
        }

        cancellationToken.throwIfCancellationRequested();

        peerParams = parseHelloResponse(rx, false);
        if (peerParams == null) {
            throw new IOException("invalid hello response");
        }
        windowSize = peerParams.getWindowSize();
        return LoopControl.Break;
    }

    /**
     * reset sends a disconnect frame only if the state had reached Connected. The returned task
     * then fails with the original exception.
     */
    private Task2 disconnectOnFailure(AsyncException ex) {
        // make sure, that the connection is disconnected
        return reset().map(v -> rethrowAsyncException(ex, v));
    }

    private static Void rethrowAsyncException(AsyncException ex, Void unused) throws AsyncException {
        throw ex;
    }

    /**
     * The state is Connected before the handshake starts, so a failing handshake makes reset send
     * a disconnect frame.
     */
    private Task2<Void> onTransportConnected(CancellationToken cancellationToken, Void ignored) {
        state = ConnectionState.Connected;
        return startHandshake(cancellationToken);
    }

    private Task2<Void> connectTransport(CancellationToken cancellationToken) {
        return connection.connect(cancellationToken);
    }

    private void onFrameReceived(byte[] buffer) {
        if (state == ConnectionState.NotConnected) {
            return;
        }
        receiveBuffer.put(buffer);
    }

    /**
     * Marks the pending transfer done so its receive step fails with ConnectionLostException. It
     * then drops to NotConnected and releases subscriptions and waiters.
     */
    private void onConnectionLost(Void ignored) {
        if (pendingOperation != null) {
            pendingOperation.value = true;
        }

        state = ConnectionState.NotConnected;
        releaseResources();
    }

    @Override
    public Task2<Void> selectApplet(CancellationToken cancellationToken) {
        if (state != ConnectionState.NotConnected) {
            return Async.fromException(new IllegalStateException("already connected"));
        }

        if (disconnectSubscription == null) {
            disconnectSubscription = connection.disconnectEvents().subscribe(this::onConnectionLost);
        }

        if (receiveSubscription == null) {
            receiveSubscription = connection.notifications().subscribe(this::onFrameReceived);
        }

        peerParams = null;
        state = ConnectionState.Connecting;

        return Async.unwrapTask(() ->
                connectTransport(cancellationToken))

                .flatMap(v ->
                        onTransportConnected(cancellationToken, v))

                .catchAsync(ex ->
                        disconnectOnFailure(ex));
    }

    @Override
    public Task2<Void> reset() {
        boolean connected = state == ConnectionState.Connected;
        state = ConnectionState.NotConnected;
        releaseResources();

        Task2<Void> disconnectConnection;
        if (connected) {
            // send disconnect frame
            CancellationToken cancellationToken = CancellationTokens.cancelAfter(500);
            byte[] txData = new byte[]{1};

            disconnectConnection = connection.write(txData, cancellationToken)

                    .flatMap(v ->
                            waitForDisconnectFlush(cancellationToken, v))

                    .recoverValue(ex ->
                            logDisconnectFailure(ex));
        } else {
            disconnectConnection = Async.completedVoid();
        }

        // then terminate connection
        return disconnectConnection.flatMapResult(r ->
                disconnectConnection(r));
    }

    private static Void logDisconnectFailure(AsyncException ex) {
        LogFacade.error(logTag, "Couldn't send disconnect frame to BLE peer. " + ex.getMessage());
        return null;
    }

    private static Task2<Void> waitForDisconnectFlush(CancellationToken tempCts, Void ignored) {
        return Async.delayCancellable(50, tempCts);
    }

    private Task2 disconnectConnection(Outcome r) {
        return connection.disconnect();
    }

    /**
     * Nulling both subscriptions lets the next selectApplet subscribe afresh.
     */
    private void releaseResources() {
        if (disconnectSubscription != null) {
            disconnectSubscription.close();
            disconnectSubscription = null;
        }

        if (receiveSubscription != null) {
            receiveSubscription.close();
            receiveSubscription = null;
        }
        receiveBuffer.cancelAll();
    }

    @Override
    public Task2<byte[]> receive(CancellationToken cancellationToken) {
        return startTransfer(null, true, cancellationToken);
    }

    @Override
    public Task2<Void> send(byte[] apdu, CancellationToken cancellationToken) {
        return startTransfer(apdu, false, cancellationToken)

                .toVoid();
    }

    /**
     * Validates the request, then keeps per-transfer counters in Boxes shared by every loop
     * iteration. txAckLen holds acknowledged bytes and txSentLen bytes sent, effectiveTxAckLen the
     * highest length sent, txFrameId the first unacknowledged frame, and txOutOfOrderCnt frames
     * since the last ack request. A receive with a packet already queued returns it at once.
     */
    private Task2<byte[]> startTransfer(byte[] data, boolean receive, CancellationToken cancellationToken) {
        if (data != null && data.length == 0) {
            return Async.fromException(new IllegalArgumentException());
        }

        if (pendingOperation != null) {
            return Async.fromException(new IllegalStateException("operation already pending"));
        }

        if (state != ConnectionState.Connected) {
            return Async.fromException(new IOException("not connected"));
        }

        if (receive) {
            byte[] packet = receivedPackets.poll();
            if (packet != null) {
                return Async.fromValue(packet);
            }
        }

        // Publishing done as pendingOperation blocks a second transfer and lets onConnectionLost
        // stop this one.
        Box<Boolean> done = pendingOperation = new Box<>(false);
        int txLen = data == null
                ? 0
                : data.length;
        Box<Integer> txAckLen = new Box<>(0);
        Box<Integer> txFrameId = new Box<>(nextFrameId(lastSentFrameId));
        Box<Integer> effectiveTxAckLen = new Box<>(0);
        Box<Integer> txSentLen = new Box<>(0);
        Box<Integer> txOutOfOrderCnt = new Box<>(0);
        // For a send this starts true, so the loop ends once all bytes are acknowledged. For a
        // receive it turns true when an in-order packet arrives, and because txLen is 0 that alone
        // ends the loop.
        Box<Boolean> cancelled = new Box<>(!receive);
        // Turns true once the last data byte is written. It starts true when there is no data.
        Box<Boolean> transmitDone = new Box<>(data == null || txLen == 0);

        return Async.completedWithFlag(false).flatMap(v ->
                receiveLoop(
                        txFrameId,
                        data,
                        txSentLen,
                        txLen,
                        done,
                        cancellationToken,
                        txAckLen,
                        txOutOfOrderCnt,
                        cancelled,
                        effectiveTxAckLen,
                        transmitDone,
                        receive,
                        v));
    }

    /**
     * One loop iteration takes at most one notification, processes it, possibly writes one frame,
     * and then decides whether to continue.
     */
    private Task2<LoopControl> runFrameExchange(Box<Integer> txFrameId,
                                         byte[] data,
                                         Box<Integer> txSentLen,
                                         int txLen,
                                         Box<Boolean> done,
                                         CancellationToken cancellationToken,
                                         Box<Integer> txAckLen,
                                         Box<Integer> txOutOfOrderCnt,
                                         Box<Boolean> cancelled,
                                         Box<Integer> effectiveTxAckLen,
                                         Box<Boolean> transmitDone) {
        Box<Boolean> requestRetransmit = new Box<>(false);
        Box<Boolean> expectingResponse = new Box<>(false);

        // The loop blocks for ackTimeoutMillis only when nothing more can be sent now: a receive,
        // a full window, or all data written. Otherwise it polls with zero timeout. For example,
        // with window 16, txFrameId 5 and lastSentFrameId 20, limit is 16, so it waits.
        int limit = frameDistance(nextFrameId(lastSentFrameId), txFrameId.value);
        boolean requestFrame = data == null || limit >= windowSize || txSentLen.value >= txLen;

        return Async.unwrapTask(() ->
                receiveFrame(done, requestFrame, cancellationToken))

                .flatMap(frame ->
                        exchangeFrame(
                                requestRetransmit,
                                cancellationToken,
                                txFrameId,
                                txAckLen,
                                txSentLen,
                                txOutOfOrderCnt,
                                cancelled,
                                expectingResponse,
                                requestFrame,
                                txLen,
                                effectiveTxAckLen,
                                data,
                                transmitDone,
                                frame))

                .map(v ->
                        shouldContinueSending(cancelled, txAckLen, txLen, cancellationToken, v))

                .recoverValue(ex ->
                        shouldStopOnError(cancelled, transmitDone, ex));
    }

    /**
     * Turns a lost connection or a cancellation into a normal end only when cancelled is set and
     * all data has been written. Any other error fails the transfer.
     */
    private static LoopControl shouldStopOnError(Box<Boolean> cancelled,
                                                 Box<Boolean> transmitDone,
                                                 AsyncException ex) throws AsyncException {
        Throwable rootCause = ex instanceof AsyncException
                ? ex.getRootCause()
                : ex;

        if ((rootCause instanceof ConnectionLostException ||
                rootCause instanceof CancellationException) &&
                cancelled.value && transmitDone.value) {
            return LoopControl.Break;
        }

        throw ex;
    }

    /**
     * Ends the loop once cancelled is set and acknowledged bytes reach txLen. txAckLen grows in
     * whole payloads, so it may exceed txLen.
     */
    private static LoopControl shouldContinueSending(Box<Boolean> cancelled,
                                                     Box<Integer> txAckLen,
                                                     int txLen,
                                                     CancellationToken cancellationToken,
                                                     Void ignored) {
        if (cancelled.value && txAckLen.value >= txLen) {
            return LoopControl.Break;
        }

        cancellationToken.throwIfCancellationRequested();
        return LoopControl.Continue;
    }

    /**
     * Processes one received frame, or null after an empty wait, by updating acknowledgements,
     * retransmission state and queued packets. It then writes one frame when data remains or the
     * peer asked for a reply, and otherwise completes without writing.
     */
    Task2<Void> exchangeFrame(Box<Boolean> requestRetransmit,
                                CancellationToken cancellationToken,
                                Box<Integer> txFrameId,
                                Box<Integer> txAckLen,
                                Box<Integer> txSentLen,
                                Box<Integer> txOutOfOrderCnt,
                                Box<Boolean> cancelled,
                                Box<Boolean> expectingResponse,
                                boolean requestFrame,
                                int txLen,
                                Box<Integer> effectiveTxAckLen,
                                byte[] data,
                                Box<Boolean> transmitDone,
                                Box<byte[]> receivedFrame) throws IOException {

        byte rxControlByte;
        byte rxFrameIdByte;
        int peerFrameId;
        int ackFrameId;

        if (receivedFrame == null) {
            int receiveFrameId = nextFrameId(lastReceivedFrameId);
            if (requestFrame) {
                // On a wait timeout with unacknowledged frames, the code goes back to the frame
                // before the first unacknowledged one and back to the acknowledged length, so the
                // next write resends from there.
                if (txSentLen.value > txAckLen.value) {
                    lastSentFrameId = frameDistance(txFrameId.value, 1);
                    txSentLen.value = txAckLen.value;
                    txOutOfOrderCnt.value = 0;

                    // Shrinks the window by a quarter with a floor of 6: 16, 12, 9, 6, 6.
                    windowSize = Math.max(windowSize * 3 / 4, 6);

                    LogFacade.error(logTag,
                            "Receive timeout while expecting frame " + receiveFrameId + "." +
                                    " Requesting retransmission." +
                                    " New window size: " + windowSize + " frames");
                } else {
                    LogFacade.error(logTag, "Receive timeout while expecting frame " + receiveFrameId + ".");
                }
            }
        } else {
            byte[] receivedData = receivedFrame.value;
            // Every frame needs its two trailing ID bytes.
            if (receivedData.length < 2) {
                throw new IOException();
            }

            // the last two bytes carry the frame ID of this frame and the ID of the frame the peer acknowledges
            rxControlByte = receivedData[receivedData.length - 2];
            rxFrameIdByte = receivedData[receivedData.length - 1];
            peerFrameId = rxFrameIdByte & 0x7F;

            // A peer hello with a non-zero control byte renegotiates. When it parses, the peer's
            // parameters and window are adopted and this side's reply without the request bit is
            // written immediately, which ends this step.
            if (rxFrameIdByte == (byte) 0xFF) {
                // hello frame sent by the peer
                boolean isNewHandshake = (rxControlByte & 0xFF) != 0;
                if (isNewHandshake) {
                    HelloParams p = parseHelloResponse(receivedData, true);
                    if (p != null) {
                        peerParams = p;
                        windowSize = peerParams.getWindowSize();

                        byte[] txData = buildHelloFrame(new HelloParams(2, 65535, maxWindowSize), false);

                        requestRetransmit.value = false;

                        return connection.write(txData, cancellationToken);
                    }
                }
            } else if (peerFrameId != 0x7F) {
                // An ack between the first unacknowledged frame and the last sent one moves the
                // window forward. With txFrameId 5 and peer ack 7, fw is 3, txFrameId becomes 8
                // and txAckLen grows by 3 payloads, 54 bytes at packet size 20.
                if (isInCircularRange(txFrameId.value, nextFrameId(lastSentFrameId), peerFrameId)) {
                    int fw = frameDistance(peerFrameId, txFrameId.value) + 1;
                    txFrameId.value = nextFrameId(peerFrameId);
                    txAckLen.value = txAckLen.value + fw * payloadCapacity();

                    // The high bit reports that the peer missed frames after the acknowledged one,
                    // so sending restarts right after it.
                    if ((rxFrameIdByte & 0x80) != 0) {

                        lastSentFrameId = peerFrameId;
                        txSentLen.value = txAckLen.value;

                        txOutOfOrderCnt.value = 0;

                        LogFacade.error(logTag, "Peer detected package loss after frame " + peerFrameId +
                                "; retransmitting.");
                    }
                } else {
                    // Acks up to 63 frames behind txFrameId are ignored silently. Any other ack is
                    // logged at debug level and also ignored.
                    int minFrameId = frameDistance(txFrameId.value, 63);
                    if (!isInCircularRange(minFrameId, txFrameId.value, peerFrameId)) {
                        LogFacade.debug(logTag, "Peer confirmed unexpected frame ID;" +
                                " expected between " + minFrameId + " and " + txFrameId.value +
                                " but received " + peerFrameId + "; ignoring.");
                    }
                }
            }

            // 0x7F marks an ack-only frame, which must be exactly two bytes long.
            int receivedFrameId = rxControlByte & 0x7F;
            if (receivedFrameId != 0x7F) {
                ackFrameId = nextFrameId(lastReceivedFrameId);

                // The high bit asks for a reply, which forces an outgoing frame below even without
                // data.
                requestRetransmit.value = (rxControlByte & 0x80) != 0;

                // Only the exact next ID is accepted. Its payload is queued and cancelled is set
                // so a receive can end.
                if (receivedFrameId == ackFrameId) {
                    byte[] buffer = Arrays.copyOfRange(receivedData, 0, receivedData.length - 2);
                    receivedPackets.add(buffer);
                    lastReceivedFrameId = receivedFrameId;

                    cancelled.value = true;
                    expectingResponse.value = false;
                } else {
                    // A later ID within 63 steps means frames went missing, so the reply's ack
                    // byte gets the 0x80 flag and the peer resends after lastReceivedFrameId. IDs
                    // further out are ignored.
                    expectingResponse.value = isWithinWindow(lastReceivedFrameId, receivedFrameId, 63);
                    if (expectingResponse.value) {
                        requestRetransmit.value = true;
                        LogFacade.error(logTag, "Packages lost," +
                                " retransmitting; expected " + ackFrameId +
                                ", received " + receivedFrameId + ".");
                    } else {
                        LogFacade.error(logTag, "Received unexpected frame ID;" +
                                " ignoring; expected " + ackFrameId +
                                ", received " + receivedFrameId + ".");
                    }
                }
            } else if (receivedData.length != 2) {
                throw new IOException();
            }
        }

        // A frame is written when the peer asked for a reply or data remains. With no data to add,
        // it is an ack-only frame with len 0.
        if (requestRetransmit.value || txSentLen.value < txLen) {

            // Packet size may change only while everything sent is acknowledged. txAckLen turns
            // frame counts into bytes using the current payload capacity, so a size change with
            // frames in flight would miscount them.
            if (effectiveTxAckLen.value == txAckLen.value &&
                    peerParams != null &&
                    peerParams.getMessageType() >= 2) {
                packetSize = Math.min(connection.getMtu(),
                        peerParams.getMaxPacketSize());
            }

            // Remaining bytes, capped below to one payload.
            int len = txSentLen.value >= txLen
                    ? 0
                    : txLen - txSentLen.value;

            len = Math.min(payloadCapacity(), len);

            // With a full window no data goes out, but the frame still carries the
            // acknowledgement.
            if (frameDistance(nextFrameId(lastSentFrameId), txFrameId.value) >= windowSize) {
                LogFacade.debug(logTag, "Window size limit reached; pausing.");
                len = 0;
            }

            byte[] txData = new byte[len + 2];
            // The ack byte names the last in-order frame received.
            rxFrameIdByte = (byte) lastReceivedFrameId;

            if (expectingResponse.value) {
                rxFrameIdByte |= 0x80;
            }

            if (len == 0) {
                rxControlByte = (byte) 0x7F;
            } else {
                peerFrameId = nextFrameId(lastSentFrameId);

                // request an acknowledgement every half window and with the last frame
                if (txOutOfOrderCnt.value >= windowSize / 2 || txSentLen.value + len >= txLen) {
                    rxControlByte = (byte) (peerFrameId | 0x80);
                    txOutOfOrderCnt.value = 1;
                } else {
                    rxControlByte = (byte) peerFrameId;
                    txOutOfOrderCnt.value = txOutOfOrderCnt.value + 1;
                }

                System.arraycopy(data, txSentLen.value, txData, 0, len);

                lastSentFrameId = peerFrameId;
                txSentLen.value = txSentLen.value + len;
                // Keeps the highest length ever sent. After a rewind it stays above txAckLen until
                // the resent data is acknowledged again, which holds packet size fixed.
                effectiveTxAckLen.value = Math.max(txSentLen.value, effectiveTxAckLen.value);
                transmitDone.value = transmitDone.value || txSentLen.value >= txLen;
            }

            txData[txData.length - 1] = rxFrameIdByte;
            txData[txData.length - 2] = rxControlByte;

            // Each write is also bounded by sendTimeoutMillis on top of the caller's token.
            CancellationToken sendToken = CancellationTokens.withTimeout(cancellationToken, (int) sendTimeoutMillis);
            return connection.write(txData, sendToken);
        }

        return Async.completedVoid();
    }

    /**
     * Fails at once with ConnectionLostException when done is set by a lost connection or a
     * finished transfer. Otherwise it takes the next notification, waiting up to ackTimeoutMillis
     * or not at all. A take error becomes ConnectionLostException if done was set meanwhile.
     */
    private Task2<Box<byte[]>> receiveFrame(Box<Boolean> done, boolean wait, CancellationToken cancellationToken) {
        if (done.value) {
            return Async.fromException(new ConnectionLostException());
        }

        long timeout = wait ? ackTimeoutMillis : 0;
        return receiveBuffer.take(timeout, cancellationToken)

                .recoverValue(ex ->
                        rethrowReceiveError(done, ex));
    }

    private static Box rethrowReceiveError(Box<Boolean> done, AsyncException ex) throws Exception {
        if (done.value) {
            throw new ConnectionLostException();
        } else {
            throw ex;
        }
    }

    /**
     * Runs frame exchanges until one returns Break, then hands back the queued packet for a
     * receive. On completion it marks done and clears pendingOperation, so this transfer's boxes
     * are not used again.
     */
    Task2 receiveLoop(Box<Integer> txFrameId, byte[] data, Box<Integer> txSentLen, int txLen,
                              Box<Boolean> done, CancellationToken cancellationToken, Box<Integer> txAckLen,
                              Box<Integer> txOutOfOrderCnt, Box<Boolean> cancelled, Box<Integer> effectiveTxAckLen,
                              Box<Boolean> transmitDone, boolean receive, Void ignored) {
        return Async.asyncLoop(() ->
                runFrameExchange(txFrameId, data, txSentLen, txLen, done, cancellationToken,
                        txAckLen, txOutOfOrderCnt, cancelled, effectiveTxAckLen, transmitDone))

                .map(v ->
                        takeReceivedPacket(receive, v))

                .onCompletion(() ->
                        clearPendingOperation(done));
    }

    private void clearPendingOperation(Box<Boolean> done) {
        done.value = true;
        pendingOperation = null;
    }

    /**
     * remove rather than poll: a receive ends only after an in-order packet was queued.
     */
    private byte[] takeReceivedPacket(boolean receive, Void ignored) {
        return receive
                ? receivedPackets.remove()
                : null;
    }

    /**
     * Two bytes of each frame carry the IDs, leaving 18 at the default size of 20.
     */
    private int payloadCapacity() {
        return packetSize - 2;
    }

    /**
     * Layout is 1, message type, packet size little-endian, window, control byte, then the 0xFF
     * marker. With a reply request the control byte is 0x80 plus the ID two after lastSentFrameId,
     * which is 0x82 when lastSentFrameId is 0. A reply has control 0.
     */
    private byte[] buildHelloFrame(HelloParams params, boolean requestResponse) {
        int controlByte = requestResponse ? 0x80 | nextFrameId(nextFrameId(lastSentFrameId)) : 0;
        return new byte[]{
                1, (byte) params.getMessageType(),
                (byte) (params.getMaxPacketSize() & 255), (byte) (params.getMaxPacketSize() >> 8 & 255),
                (byte) params.getWindowSize(), (byte) controlByte, (byte) 0xFF
        };
    }

    /**
     * A two-byte frame yields the peer default of type 1, 20-byte packets and window 16. Otherwise
     * the frame needs at least six bytes, the 0xFF marker, a control byte that is non-zero exactly
     * when requestResponse is true, and 1 first. A format mismatch returns null, while type 1 or
     * lower or a packet size under 20 throws.
     */
    private static HelloParams parseHelloResponse(byte[] frame, boolean requestResponse) throws IOException {
        if (frame == null) {
            return null;
        }

        if (frame.length == 2) {
            // default response
            return new HelloParams(1, 20, 16);
        }

        if (frame.length < 6) {
            LogFacade.error(logTag, "Unexpected hello response length.");
            return null;
        }

        if (frame[frame.length - 1] != (byte) 0xFF) {
            LogFacade.error(logTag, "Unexpected hello response indicator.");
            return null;
        }

        if ((frame[frame.length - 2] != 0) != requestResponse) {
            LogFacade.error(logTag, "Unexpected hello response flags.");
            return null;
        }

        if (frame[0] != 1) {
            LogFacade.error(logTag, "Unexpected hello response message type.");
            return null;
        }

        // frame[1] is signed, so values above 127 read as negative and are rejected by the next
        // check.
        int messageType = frame[1];

        if (messageType <= 1) {
            throw new IOException();
        }

        // Little-endian: bytes 0xF4 and 0x01 give 500.
        int packetSize = (frame[2] & 255) + ((frame[3] & 255) << 8);

        if (packetSize < 20) {
            throw new IOException();
        }

        // The window byte is read only from frames of seven bytes or more, so a six-byte frame
        // keeps 16. The result is clamped to 1..63, so 0 becomes 1 and 200 becomes 63.
        int windowSize = 16;
        if (4 < frame.length - 2) {
            windowSize = frame[4] & 255;
        }

        windowSize = windowSize < 1
                ? 1
                : windowSize > 63
                ? 63
                : windowSize;

        return new HelloParams(messageType, packetSize, windowSize);
    }

    /**
     * Holds the message type, packet size and window carried in a hello frame. It is immutable
     * once built.
     */
    private static class HelloParams {
        private final int messageType;
        private final int maxPacketSize;
        private final int windowSize;

        public HelloParams(int messageType, int maxPacketSize, int windowSize) {
            this.messageType = messageType;
            this.maxPacketSize = maxPacketSize;
            this.windowSize = windowSize;
        }

        public int getMessageType() {
            return messageType;
        }

        public int getMaxPacketSize() {
            return maxPacketSize;
        }

        public int getWindowSize() {
            return windowSize;
        }
    }
}
