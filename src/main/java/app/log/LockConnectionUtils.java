/*
 * Adds a keep-alive to a lock connection: wrapWithKeepAlive turns a CardSession into a
 * CardChannel, wraps it so an empty protocol payload is sent while the link is idle, and turns the
 * result back into a CardSession. The wrapping channel holds a ResourcePool per connection, from
 * which real exchanges and keep-alive steps each take a lease, plus timestamps of the last
 * exchange and last activity that the background loop reads. selectApplet must come first; the
 * loop starts after the first transceive and is cancelled and awaited by reset.
 */
package app.log;

import com.zallevo.mobile.concurrent.AsyncException;

import app.keycontainer.ProtocolCodec;

import async.ResourcePool;

import card.channel.CardChannel;
import card.channel.CardSession;

import app.model.ProtocolPayload;

import java.io.IOException;
import java.util.Collections;

import lombok.SneakyThrows;

import net.dalsalix.mc.tlcp.ProtocolException;

import tasks.Async;
import tasks.CancellationToken;
import tasks.CancellationTokenSource;
import tasks.LoopControl;
import tasks.Task2;

public class LockConnectionUtils {
    private static final String TAG = "LockConnectionUtils";
    /**
     * Encoded once from a payload with no items; an encoding error surfaces as a RuntimeException
     * when the class loads.
     */
    private static final byte[] keepAliveCommand;

    static {
        try {
            keepAliveCommand = ProtocolCodec.encodePayload(new ProtocolPayload(Collections.emptyList()));
        } catch (ProtocolException e) {
            throw new RuntimeException(e);
        }
    }

    // Wraps a connection so that, after the first exchange, an empty command is sent while the
    // line is idle, until no exchange has happened for keepAliveTimeoutMs.
    public static CardChannel createKeepAliveConnection(final CardChannel inner, final int keepAliveTimeoutMs) {
        return new CardChannel() {
            // Non-null while connected; a transceive compares its captured pool with this field to
            // notice a reset or reconnect in between.
            private ResourcePool channel;
            private CancellationTokenSource cancellationSource = new CancellationTokenSource();
            private Task2<Void> keepAliveTask;
            // lastActivityMillis moves on every exchange and keep-alive and sets when the next
            // check runs; lastAckMillis moves only on connect and real exchanges and decides when
            // keep-alives stop.
            private long lastActivityMillis;
            private long lastAckMillis;

            private Task2<Void> delayKeepAlive(int delayMs, CancellationToken token) {
                // Waits until delayMs after the last activity; for example activity at 10000,
                // delay 1000 and now 10400 give a 600 ms wait, and a deadline already past
                // continues at once.
                long remaining = lastActivityMillis + delayMs - System.currentTimeMillis();
                return remaining > 0 ? Async.delayCancellable(remaining, token) : Async.completedVoid();
            }

            private Task2<Void> keepAliveOrDelay(int timeoutMs, int intervalMs, CancellationToken token) {
                long now = System.currentTimeMillis();
                // With timeout 30000, interval 1000 and last exchange at 0: at now 30000 the
                // timeout has passed, so nothing is sent and only the activity time moves on; at
                // 1600 with activity at 500 a keep-alive is sent; at 1200 it is too soon and
                // nothing happens.
                if (lastAckMillis + timeoutMs - now <= 0) {
                    lastActivityMillis = now;
                    return Async.completedVoid();
                } else if (lastActivityMillis + intervalMs - now > 0) {
                    return Async.completedVoid();
                } else {
                    return sendKeepAlive(token);
                }
            }

            @SneakyThrows
            private void checkChannelOpen(CancellationToken token, ResourcePool sameChannel) {
                // Fails with IOException if reset or a new connection replaced the pool after this
                // transceive captured it.
                token.throwIfCancellationRequested();
                if (sameChannel != channel) {
                    throw new IOException("connection closed");
                }
            }

            private static Task2<byte[]> transceiveWithChannel(CardChannel innerConn, byte[] command, CancellationToken token, Object ignored) {
                return innerConn.transceive(command, token);
            }

            private Task2<byte[]> transceiveAfterLease(CancellationToken token, ResourcePool sameChannel, CardChannel innerConn, byte[] command, ResourcePool.Releasable lease) {
                // Both timestamps move to the finish time of the exchange, and the lease is
                // returned when the task completes.
                return Async.runActionAsync(() -> checkChannelOpen(token, sameChannel)).flatMap(ignored -> transceiveWithChannel(innerConn, command, token, ignored)).onCompletion(() -> {
                    lastAckMillis = System.currentTimeMillis();
                    lastActivityMillis = lastAckMillis;
                    lease.release();
                });
            }

            private Task2<ResourcePool.Releasable> startLease(ResourcePool sameChannel, CancellationToken token) {
                return sameChannel.acquire(token);
            }

            private byte[] ensureKeepAliveStarted(byte[] response) {
                // Started once per connection, after the first exchange, with a one-second check
                // interval and the current connection's token.
                if (keepAliveTask == null) {
                    keepAliveTask = startKeepAliveLoop(1000, cancellationSource.getToken());
                }
                return response;
            }

            private Task2<Void> startKeepAliveLoop(int delayMs, CancellationToken token) {
                return Async.asyncLoop(() -> delayThenAcquire(delayMs, token, keepAliveTimeoutMs)).recoverValue(e -> handleKeepAliveError(token, e));
            }

            private Task2<LoopControl> delayThenAcquire(int delayMs, CancellationToken token, int timeoutMs) {
                // Every round ends with Continue, so the loop runs until a step fails or the token
                // is cancelled.
                return Async.unwrapTask(() -> delayKeepAlive(delayMs, token)).flatMap(ignored -> acquireAndSchedule(token, timeoutMs, delayMs, ignored)).withValue(LoopControl.Continue);
            }

            private Task2<Void> acquireAndSchedule(CancellationToken token, int timeoutMs, int intervalMs, Void ignored) {
                return channel.acquire(token).flatMap(lease -> scheduleKeepAliveStep(timeoutMs, intervalMs, token, lease));
            }

            private Task2<Void> scheduleKeepAliveStep(int timeoutMs, int intervalMs, CancellationToken token, ResourcePool.Releasable lease) {
                return Async.unwrapTask(() -> keepAliveOrDelay(timeoutMs, intervalMs, token)).onCompletion(() -> lease.release());
            }

            private Void handleKeepAliveError(CancellationToken token, AsyncException e) {
                // A cancelled token is the normal stop from reset and is not logged; either way
                // the error is swallowed, so the task that reset waits on completes with a value.
                if (token.isCancellationRequested()) {
                    return null;
                }
                LogFacade.warnWithThrowable(LockConnectionUtils.TAG, "Exception during TLCP keep alive. Stopping keep alive.", e);
                return null;
            }

            private Task2<Void> sendKeepAlive(CancellationToken token) {
                LogFacade.info(LockConnectionUtils.TAG, "Sending TLCP keep alive.");
                return Async.unwrapTask(() -> sendKeepAlivePayload(inner, token)).map(ignored -> onKeepAliveResponse(ignored));
            }

            private static Task2<byte[]> sendKeepAlivePayload(CardChannel innerConn, CancellationToken token) {
                return innerConn.transceive(LockConnectionUtils.keepAliveCommand, token);
            }

            private Void onKeepAliveResponse(byte[] ignored) {
                // A keep-alive does not update lastAckMillis, so keep-alives stop once
                // keepAliveTimeoutMs passes without a real exchange.
                lastActivityMillis = System.currentTimeMillis();
                return null;
            }

            private void resetState() {
                // Nulling the source and task makes the next successful selectApplet create a
                // fresh token and the next transceive start a new loop.
                cancellationSource = null;
                keepAliveTask = null;
                lastActivityMillis = 0;
                lastAckMillis = 0;
            }

            @SneakyThrows
            private Void onConnectFailure(AsyncException e) {
                channel = null;
                throw e;
            }

            private Void onConnected(Void ignored) {
                lastActivityMillis = System.currentTimeMillis();
                lastAckMillis = lastActivityMillis;
                cancellationSource = new CancellationTokenSource();
                return ignored;
            }

            private static Task2<Void> connectInner(CardChannel innerConn, CancellationToken token) {
                return innerConn.selectApplet(token);
            }

            @Override
            public Task2<Void> selectApplet(final CancellationToken token) {
                // The pool is set before connecting so a second call fails with already connected;
                // a failed connect clears it again to allow a retry.
                if (this.channel != null) {
                    return Async.fromException(new IOException("already connected"));
                }
                this.channel = new ResourcePool();
                return Async.unwrapTask(() -> connectInner(inner, token)).recoverValue(e -> onConnectFailure(e)).map(ignored -> onConnected(ignored));
            }

            @Override
            public Task2<Void> reset() {
                if (this.channel == null) {
                    return Async.completedVoid();
                }
                // Clearing the pool first makes in-flight transceives fail their open check;
                // cancelling stops the keep-alive delay, and the state is reset only after both
                // the inner reset and the loop have finished.
                this.channel = null;
                if (cancellationSource != null) {
                    cancellationSource.cancel();
                }
                Task2<Void> close = inner.reset();
                Task2<Void> keepAlive = keepAliveTask != null ? keepAliveTask : Async.completedVoid();
                return Async.whenBothValues(close, keepAlive).toVoid().onCompletion(() -> resetState());
            }

            @Override
            public Task2<byte[]> transceive(final byte[] command, final CancellationToken token) {
                final ResourcePool sameChannel = this.channel;
                if (sameChannel == null) {
                    return Async.fromException(new IllegalStateException("not connected"));
                }
                return Async.unwrapTask(() -> startLease(sameChannel, token)).flatMap(lease -> transceiveAfterLease(token, sameChannel, inner, command, lease)).map(response -> ensureKeepAliveStarted(response));
            }
        };
    }

    public static CardSession wrapWithDefaultKeepAlive(CardSession connection) {
        // Uses a 30-second keep-alive timeout.
        return wrapWithKeepAlive(connection, 30000);
    }

    public static CardSession wrapWithKeepAlive(CardSession connection, int keepAliveTimeoutMs) {
        return ConnectionUtils.asAsyncConnection(createKeepAliveConnection(ConnectionUtils.asAsyncTransceiver(connection), keepAliveTimeoutMs));
    }
}
