package net.elvilio;

import com.zallevo.mobile.concurrent.AsyncException;

import app.log.Box;

import async.Schedulers;
import async.WaitingQueue;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

import tasks.Async;
import tasks.CancellationToken;
import tasks.CancellationTokens;
import tasks.LoopControl;
import tasks.Scheduler;
import tasks.Task2;

import net.dalsalix.mc.model.ValidityError;
import net.dalsalix.mc.relay.WebSocketException;
import net.dalsalix.mc.rest.RestRequest;

/**
 * A Web socket client that offers a task-based API.
 */
public class ManagedWebSocket implements WebSocketClient {
  /**
   * Indicates the connection state as seen from this client. When a client connects, the client
   * is in the {@link ConnectionState#ConnectionPending} state until either
   * <p>
   * 1. It fails to connect for some reason, in which case it returns to the {@link ConnectionState#Disconnected}
   * state (and with it, the failed {@link Task2}), or
   * 2. It successfully completes the connect sequence and with it, enters the
   * {@link ConnectionState#Connected} state (and with it, the completed {@link Task2}).
   * <p>
   * Analogously, when disconnecting an existing connection, the {@link WebSocketClient} closes
   * its side of the web socket and waits asynchronously, up to a timeout, for the server to
   * send a WebSocket close notice.
   */
  enum ConnectionState {
    /**
     * Initial state and after disconnecting or after a failed connection attempt.
     */
    Disconnected,
    /**
     * A connection attempt has been initiated.
     */
    ConnectionPending,
    /**
     * User requested connection state and actual state agree.
     */
    Connected,
    /**
     * The user requested a disconnect and the client waits for the server to close its side
     * of the web socket.
     */
    DisconnectionPending
  }

  /**
   * Kinds of listener callbacks. They are queued in arrival order and consumed one by one in
   * awaitMatchingEvent.
   */
  enum EventType {
    Connect,
    Message,
    Disconnect,
    Error
  }

  private final WebSocket webSocket;

  /**
   * The mutable fields have no locking. Listener callbacks never touch them; they only put events
   * on the queue.
   */
  private ConnectionState state;

  /**
   * Set whenever a Disconnect event is consumed and cleared by startConnect. While non-null,
   * ensureConnected fails.
   */
  private CloseStatus closeStatus;

  /**
   * Non-null while a connect attempt is in flight, so a second connect() fails at once.
   */
  private Task2<Void> pendingConnect;

  private final WaitingQueue<WebSocketEvent> eventQueue;

  private static class WebSocketEvent {
    private final EventType eventType;
    private final Object payload;

    public WebSocketEvent(EventType eventType, Object payload) {
      this.eventType = eventType;
      this.payload = payload;
    }
  }

  private ManagedWebSocket(final WebSocket webSocket, final WaitingQueue<WebSocketEvent> eventQueue) {
    this.webSocket = webSocket;
    this.eventQueue = eventQueue;
    state = ConnectionState.Disconnected;
  }

  public static ManagedWebSocket create(final ConnectionFactory connectionFactory, final RestRequest restRequest, Integer readTimeout) {

    // Captured on the creating thread, so listener callbacks from other threads are moved onto
    // this scheduler before enqueueing.
    final Scheduler scheduler = Schedulers.current();

    final WaitingQueue<WebSocketEvent> queue = new WaitingQueue<>();

    final WebSocket webSocket = connectionFactory.createConnection(restRequest, new WebSocket.Listener() {
      private void dispatch(EventType eventType, Object payload) {
        scheduler.execute(() -> enqueue(queue, eventType, payload));
      }

      private static void enqueue(final WaitingQueue<WebSocketEvent> queue, EventType eventType, Object payload) {
        queue.put(new WebSocketEvent(eventType, payload));
      }

      @Override
      public void onDisconnect(int code, String reason) {
        dispatch(EventType.Disconnect, new CloseStatus(code, reason));
      }

      @Override
      public void onConnect() {
        dispatch(EventType.Connect, null);
      }

      @Override
      public void onError(ValidityError error) {
        dispatch(EventType.Error, error);
      }

      @Override
      public void onMessage(String data) {
        dispatch(EventType.Message, data);
      }
    }, readTimeout);

    return new ManagedWebSocket(webSocket, queue);
  }

  /**
   * Linear scan with null-safe equality. The expected lists hold at most two entries.
   */
  private static <T> boolean arrayContains(final T[] arr, final T elem) {
    for (T x : arr) {
      if (Objects.equals(x, elem)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Consumes queued events until one of expectedEvents arrives. The Box carries the matching event
   * out of the loop, whose own result is discarded.
   */
  private Task2<WebSocketEvent> awaitEvents(final boolean failOnMismatch, final CancellationToken ct, final EventType... expectedEvents) {

    final Box<WebSocketEvent> result = new Box();

    return Async.asyncLoop(() -> this.awaitMatchingEvent(ct, expectedEvents, failOnMismatch, result)).map(v -> result.value);
  }

  /**
   * The given {@link EventType}s are checked against the queued web socket events.
   * If one expected event has been seen, the returned {@link Task2} completes.
   * If an unexpected event type is seen and failOnMismatch is true, then an
   * exception is thrown.
   */
  private Task2 awaitMatchingEvent(CancellationToken ct, EventType[] expectedEvents, boolean failOnMismatch, Box<WebSocketEvent> result) {
    return Async.unwrapTask(() -> pollEvent(ct))
                .map(wsEvent -> {
                  // A null poll result is never expected and ends the loop with a failure.
                  if (wsEvent == null) {
                    throw new IllegalStateException();
                  }

                  final WebSocketEvent event = ((Box<WebSocketEvent>) wsEvent).value;

                  // A Disconnect is recorded even when it was not expected, so later sends and
                  // receives fail with "disconnected".
                  switch (event.eventType) {
                    case Disconnect:
                      closeStatus = ((CloseStatus) event.payload);
                      break;

                    case Error:
                      break;

                    default:
                  }

                  final boolean match = arrayContains(expectedEvents, event.eventType);

                  // Unmatched events are dropped, not requeued. With failOnMismatch false,
                  // cancellation is also checked after each skipped event.
                  if (!match) {
                    if (failOnMismatch) {
                      switch (event.eventType) {
                        case Disconnect:
                          throw new IOException("disconnected");

                        case Error:
                          throw new WebSocketException((ValidityError)event.payload, "web socket error '" + event.payload + "'");

                        default:
                          throw new IOException("unexpected web socket event '" + event.eventType + "' while expecting " + Arrays.toString(expectedEvents));
                      }
                    }

                    ct.throwIfCancellationRequested();
                    return LoopControl.Continue;
                  }

                  result.value = event;

                  return LoopControl.Break;
                });
  }

  /**
   * Maps a consumed event to the receiveMessage result: text for Message, null for Disconnect. No
   * other type can arrive, since only those two are awaited.
   */
  private static String extractMessage(final WebSocketEvent event) {
    switch (event.eventType) {
      case Disconnect:
        return null;
      case Message:
        return (String) event.payload;
      default:
        throw new IllegalStateException();
    }
  }

  /**
   * Asynchronously sends a message over a web socket.
   *
   * @param message The text data to send as a web socket message.
   * @param ct      The {@link CancellationToken} for the send operation.
   * @return A {@link Task2} that completes when the message has been sent.
   */
  public Task2<Void> sendMessage(final String message, final CancellationToken ct) {

    // Fails fast when not connected or already closed. The send itself waits for no event.
    return Async.unwrapTask(this::awaitConnectedForSend)
                .flatMap(v -> awaitSendMessage(message, v));
  }

  private Task2<Void> awaitSendMessage(String message, Void v) {
    return Async.runAsync(() -> sendText(message));
  }

  /**
   * Both checks are needed. A server-side close only sets closeStatus and leaves state at
   * Connected.
   */
  private Void ensureConnected() throws IOException {
    if (state != ConnectionState.Connected) {
      throw new IOException("not connected");
    }

    if (closeStatus != null) {
      throw new IOException("disconnected");
    }

    return null;
  }

  /**
   * Checks that the client believes that the web socket is connected.
   *
   * @return A {@link Task2} that fails if the client doesn't believe that the web socket is
   * connected.
   */
  private Task2<Void> checkConnected() {
    return Async.callAsync(() -> ensureConnected());
  }

  private Task2<Void> awaitConnectedForSend() {
    return checkConnected();
  }

  private Void sendText(String message) {
    webSocket.send(message);
    return null;
  }

  /**
   * Asynchronously waits for a message or web socket disconnect event.
   *
   * @param ct The {@link CancellationToken} for the send operation.
   * @return A {@link Task2} that completes when either a message has been received or the web
   * socket disconnects. If a message has been received, the task result will be non-null.
   * If the web socket has disconnected, the result is null.
   */
  public Task2<String> receiveMessage(final CancellationToken ct) {
    // A Disconnect that arrives while waiting completes with null. An Error, or any other
    // unexpected event, fails the task.
    return Async.unwrapTask(this::awaitConnected)
                .flatMap(v-> awaitMessage(ct, v))
                .map(ManagedWebSocket::extractMessage);
  }

  private Task2<Void> awaitConnected() {
    return checkConnected();
  }

  private Task2<WebSocketEvent> awaitMessage(CancellationToken ct, Void v) {
    return awaitEvents(true, ct, EventType.Message, EventType.Disconnect);
  }

  /**
   * Asynchronously connects to the target URI.
   *
   * @param ct The {@link CancellationToken} for the operation.
   * @return A {@link Task2} that completes when the connection completes or fails.
   */
  public Task2<Void> connect(CancellationToken ct) {

    // Only one connect attempt may run at a time. startConnect also rejects any state other than
    // Disconnected.
    if (pendingConnect != null) {
      return Async.fromException(new IllegalStateException("connection already pending"));
    }

    // Order matters: start the socket, wait for the Connect event, on failure disconnect and
    // restore Disconnected, and only then mark Connected.
    final Task2<Void> connectFuture = Async.callAsync(this::startConnect)
                                           .flatMap(connectStarted -> awaitConnectEvent(ct, connectStarted))
                                           .catchAsync(this::onConnectFailed)
                                           .map(connected -> markConnected(connected));

    this.pendingConnect = connectFuture;

    // When the connection attempt completes, clear the pendingConnect reference to
    // allow another connect attempt to queue up.
    return connectFuture.onCompletion(() -> clearPendingConnect(connectFuture));
  }

  private void clearPendingConnect(Task2 task) {
    if (pendingConnect == task) {
      pendingConnect = null;
    }
  }

  /**
   * The previous session's close status is cleared first, otherwise ensureConnected would reject
   * the new connection.
   */
  private Object startConnect() throws IOException {
    if (state != ConnectionState.Disconnected) {
      throw new IOException("already connected");
    }

    closeStatus = null;

    webSocket.connect();
    // State changes only after connect() returns, so if connect() throws, the client stays
    // Disconnected.
    state = ConnectionState.ConnectionPending;

    return null; // signal connect start
  }

  private Task2<Void> awaitConnectEvent(CancellationToken ct, Object connectStarted) {
    return awaitEvents(true, ct, EventType.Connect)
        .toVoid();
  }

  private Void markConnected(Void connected) {
    state = ConnectionState.Connected;
    return null;
  }

  /**
   * Errors from the cleanup disconnect are swallowed, so the original connect failure is the one
   * rethrown. State returns to Disconnected in every case.
   */
  private Task2<Void> onConnectFailed(AsyncException e) {
    return Async.runAsync(this::disconnectOnFailure)
                .recoverValue(ManagedWebSocket::ignoreError)
                .map(disconnected -> rethrowFailure(e,  disconnected));
  }

  private Object disconnectOnFailure() {
    webSocket.disconnect();
    return null;
  }

  private static Object ignoreError(AsyncException e) {
    return null;
  }

  private Void rethrowFailure(AsyncException e, Object ignored) throws AsyncException {
    state = ConnectionState.Disconnected;
    throw e;
  }

  /**
   * Asynchronously disconnects from the target URI.
   * Waits for any pending {@link #connect} attempt first.
   * Starts a graceful close by closing the client side of the web socket.
   * Updates the connection state to indicate that we are waiting for server confirmation.
   * Asynchronously waits, up to a timeout, for the server to close its side of the web socket.
   *
   * @return A {@link Task2} that completes when the disconnection completes.
   */
  public Task2<CloseStatus> disconnect() {
    // Waits for any in-flight connect first. If that connect fails, disconnect fails with the same
    // error.
    return Async.unwrapTask(this::currentConnectFuture)
                .flatMap(v -> startDisconnect(v));
  }

  private Task2<Void> currentConnectFuture() {
    return pendingConnect == null
               ? Async.completedVoid()
               : pendingConnect;
  }

  private Task2<CloseStatus> startDisconnect(Void ignored) {
    // Repeated disconnects resolve to null instead of closing again.
    switch (state) {
      case DisconnectionPending:
      case Disconnected:
        return Async.fromValue(null);

      case ConnectionPending:
        return Async.fromException(new IllegalStateException());

      default:
        break;
    }

    // Set before closing the socket, so a second disconnect() call returns null.
    state = ConnectionState.DisconnectionPending;

    return Async.runAsync(this::disconnectWebSocket)
                .flatMap(this::awaitCloseStatus)
                .onCompletion(this::setDisconnected);
  }

  private Object disconnectWebSocket() {
    webSocket.disconnect();
    return null;
  }

  private Task2 pollEvent(CancellationToken ct) {
    return eventQueue.take(null, ct);
  }

  private Task2<CloseStatus> awaitCloseStatus(Object ignored) {
    Task2<CloseStatus> result;

    // If a Disconnect was already consumed, for example by receiveMessage, its status is returned
    // without waiting.
    if (closeStatus != null) {
      result = Async.fromValue(closeStatus);
    } else {
      // Waits at most 5000 ms for the server to close. Late messages are dropped meanwhile, and an
      // Error fails the task.
      result = awaitEvents(false, CancellationTokens.cancelAfter(5000), EventType.Disconnect, EventType.Error)
        .map(this::handleDisconnectEvent);
    }

    return result;
  }

  private void setDisconnected() {
    state = ConnectionState.Disconnected;
  }

  private CloseStatus handleDisconnectEvent(WebSocketEvent wsEvent) throws WebSocketException {
    switch (wsEvent.eventType) {
      case Disconnect:
        return this.closeStatus = (CloseStatus) wsEvent.payload;

      case Error:
        throw new WebSocketException((ValidityError) wsEvent.payload, "web socket error '" + wsEvent.payload + "'");

      default:
    }

    // Unreachable, since only Disconnect and Error events are awaited.
    throw new RuntimeException();
  }
}
