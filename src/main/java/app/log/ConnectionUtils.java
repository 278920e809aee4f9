/*
 * Adapters that convert between the two connection shapes used here: a CardSession with separate
 * send and receive calls, and a CardChannel whose transceive does both. withLogging, withId and
 * withExecutor each wrap a CardSession and forward every call, adding debug logs, a fixed id, or
 * scheduling on a Scheduler respectively. asAsyncTransceiver turns send-then-receive into one
 * transceive, and asAsyncConnection splits a transceive back into a send that starts it and a
 * receive that collects its stored response, so calls on it must alternate send, receive.
 */
package app.log;

import com.zallevo.mobile.concurrent.AsyncException;

import app.keycontainer.ProtocolCodec;

import card.channel.CardChannel;
import card.channel.CardSession;

import connection.IdentifiedConnection;

import functions.Function;
import functions.Supplier;

import lombok.SneakyThrows;

import tasks.Async;
import tasks.CancellationToken;
import tasks.Scheduler;
import tasks.Task2;

public class ConnectionUtils {
    private static final String TAG = "ConnectionUtils";
    /**
     * Numbers each logging wrapper in creation order, starting at 0, so log lines from different
     * sessions can be told apart.
     */
    private static int nextId = 0;

    public static CardSession withLogging(final CardSession session) {
        // A null session stays null instead of being wrapped.
        if (session == null) {
            return null;
        }
        final int id = nextId++;
        return new CardSession() {
            // Logs a start line with the outgoing description if any, runs the call, then logs
            // either completion, with the result converted to text when a converter is given, or
            // failure; the returned task carries the inner result or the same failure.
            private <TOut> Task2<TOut> runLogged(Supplier<Task2<TOut>, RuntimeException> supplier, final String name, final String description, final Function<TOut, String, RuntimeException> convertToString) {
                logMessage(name + " start" + (description != null ? " Out: " + description : ""));
                return Async.unwrapTask(() -> invokeSupplier(supplier)).recoverValue(e -> logFailure(name, e)).map(result -> {
                    logMessage(name + " completed" + (convertToString != null ? "In: " + convertToString.invoke(result) : ""));
                    return result;
                });
            }

            @SneakyThrows
            private <T> T logFailure(String name, AsyncException e) {
                logMessage(name + " failed. " + e);
                throw e;
            }

            private static Task2<Void> invokeClose(CardSession s) {
                return s.reset();
            }

            private static Task2<Void> invokeConnect(CardSession s, CancellationToken token) {
                return s.selectApplet(token);
            }

            private static <TOut> Task2<TOut> invokeSupplier(Supplier<Task2<TOut>, RuntimeException> supplier) {
                return supplier.invoke();
            }

            private static Task2<byte[]> invokeReceive(CardSession s, CancellationToken token) {
                return s.receive(token);
            }

            private static String encodeBytes(byte[] bytes) {
                return ProtocolCodec.toHex(bytes);
            }

            private static Task2<Void> invokeTransmit(CardSession s, byte[] data, CancellationToken token) {
                return s.send(data, token);
            }

            private void logMessage(String message) {
                LogFacade.debug(ConnectionUtils.TAG, "AsyncDataConnection " + id + ": " + message);
            }

            @Override
            public Task2<Void> selectApplet(CancellationToken token) {
                return runLogged(() -> invokeConnect(session, token), "connectAsync", null, null);
            }

            @Override
            public Task2<Void> reset() {
                return runLogged(() -> invokeClose(session), "closeAsync", null, null);
            }

            @Override
            public Task2<Void> send(byte[] data, CancellationToken token) {
                // Outgoing bytes are logged as hex in the start line; receive instead logs the
                // incoming bytes as hex on completion.
                return runLogged(() -> invokeTransmit(session, data, token), "transmitAsync", ProtocolCodec.toHex(data), null);
            }

            @Override
            public Task2<byte[]> receive(CancellationToken token) {
                return runLogged(() -> invokeReceive(session, token), "receiveAsync", null, bytes -> encodeBytes(bytes));
            }
        };
    }

    /**
     * Presents a CardSession as a CardChannel; selectApplet and reset pass straight through.
     */
    public static CardChannel asAsyncTransceiver(final CardSession session) {
        return new CardChannel() {
            private static Task2<Void> invokeTransmit(CardSession s, byte[] data, CancellationToken token) {
                return s.send(data, token);
            }

            private static Task2<byte[]> invokeReceive(CardSession s, CancellationToken token, Void ignored) {
                return s.receive(token);
            }

            @Override
            public Task2<Void> selectApplet(CancellationToken token) {
                return session.selectApplet(token);
            }

            @Override
            public Task2<Void> reset() {
                return session.reset();
            }

            @Override
            public Task2<byte[]> transceive(final byte[] data, final CancellationToken token) {
                // Receives only after the send task completes, using the same token, and the
                // transceive result is the received bytes.
                return Async.unwrapTask(() -> invokeTransmit(session, data, token)).flatMap(ignored -> invokeReceive(session, token, ignored));
            }
        };
    }

    public static CardSession asAsyncConnection(final CardChannel transceiver) {
        return new CardSession() {
            // Response task of the transceive started by the last send, waiting to be handed out
            // by receive; null when nothing is pending.
            private Task2<byte[]> pendingTransceive;

            @SneakyThrows
            private byte[] clearPending(Task2<byte[]> task, AsyncException e) {
                if (pendingTransceive == task) {
                    pendingTransceive = null;
                }
                throw e;
            }

            @Override
            public Task2<Void> selectApplet(CancellationToken token) {
                return transceiver.selectApplet(token);
            }

            @Override
            public Task2<Void> reset() {
                return transceiver.reset();
            }

            @Override
            public Task2<Void> send(byte[] data, CancellationToken token) {
                // Only one exchange may be outstanding: a second send before receive fails with
                // IllegalStateException and starts nothing.
                if (pendingTransceive != null) {
                    return Async.fromException(new IllegalStateException("transceive pending"));
                }
                Task2<byte[]> responseTask = transceiver.transceive(data, token);
                pendingTransceive = responseTask;
                // The returned task completes when the whole transceive does, that is after the
                // response has arrived, and carries no data.
                return responseTask.recoverValue(e -> clearPending(responseTask, e)).toVoid();
            }

            @Override
            public Task2<byte[]> receive(CancellationToken token) {
                Task2<byte[]> responseTask = pendingTransceive;
                if (responseTask == null) {
                    return Async.fromException(new IllegalStateException("no transceive pending"));
                }
                // Clearing before returning lets the next send start while this response is still
                // being awaited; a receive without a prior send fails.
                pendingTransceive = null;
                return responseTask.withCancellation(token, true);
            }
        };
    }

    /**
     * Adds a fixed id to a session; every other call is forwarded unchanged.
     */
    public static IdentifiedConnection withId(final CardSession session, final int connectionId) {
        return new IdentifiedConnection() {
            @Override
            public int getId() {
                return connectionId;
            }

            @Override
            public Task2<Void> selectApplet(CancellationToken token) {
                return session.selectApplet(token);
            }

            @Override
            public Task2<Void> reset() {
                return session.reset();
            }

            @Override
            public Task2<Void> send(byte[] data, CancellationToken token) {
                return session.send(data, token);
            }

            @Override
            public Task2<byte[]> receive(CancellationToken token) {
                return session.receive(token);
            }
        };
    }

    public static CardSession withExecutor(final Scheduler executor, final CardSession session) {
        return new CardSession() {
            private static Task2<Void> invokeClose(CardSession s) {
                return s.reset();
            }

            private static Task2<Void> invokeConnect(CardSession s, CancellationToken token) {
                return s.selectApplet(token);
            }

            private static Task2<byte[]> invokeReceive(CardSession s, CancellationToken token) {
                return s.receive(token);
            }

            private static Task2<Void> invokeTransmit(CardSession s, byte[] data, CancellationToken token) {
                return s.send(data, token);
            }

            @Override
            public Task2<Void> selectApplet(CancellationToken token) {
                // Each call is started through Async.start on the given executor rather than
                // invoked directly by the caller.
                return Async.start(executor, () -> invokeConnect(session, token));
            }

            @Override
            public Task2<Void> reset() {
                return Async.start(executor, () -> invokeClose(session));
            }

            @Override
            public Task2<Void> send(byte[] data, CancellationToken token) {
                return Async.start(executor, () -> invokeTransmit(session, data, token));
            }

            @Override
            public Task2<byte[]> receive(CancellationToken token) {
                return Async.start(executor, () -> invokeReceive(session, token));
            }
        };
    }
}
