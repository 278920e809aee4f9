package net.elvilio;

import tasks.CancellationToken;
import tasks.Task2;

/**
 * An interface for classes that encapsulate a Web socket client. Unlike a regular WebSocket, the
 * {@link WebSocketClient} offers an async API.
 * <p>
 * The web socket channel is bidirectional and messages have the {@link String} content type.
 */
public interface WebSocketClient {
  /**
   * The close code and reason reported when a web socket disconnects.
   */
  class CloseStatus {
    /**
     * Holds -1 when no server close frame was received, as SslWebSocketFactory reports it, so this
     * is not always an RFC 6455 code.
     */
    private final int code;
    /**
     * May be null, both when the server gave no reason and when no close frame arrived.
     */
    private final String reason;

    /**
     * Both values are fixed at construction, so the status cannot change after it is reported.
     */
    public CloseStatus(final int code, final String reason) {
      this.code = code;
      this.reason = reason;
    }

    /**
     * Get the close status code.
     *
     * @return An integer code as defined by <a href="https://tools.ietf.org/html/rfc6455#section-7.4">RFC 6455 Section 7.4</a>
     * for the close status code.
     */
    public int getCode() {
      return code;
    }

    /**
     * An optional, human-readable close reason.
     *
     * @return The close reason string.
     */
    public String getReason() {
      return reason;
    }
  }

  /**
   * Asynchronously sends a message over a web socket.
   *
   * @param message The text data to send as a web socket message.
   * @param ct      The {@link CancellationToken} for the send operation.
   * @return A {@link Task2} that completes when the message has been sent.
   */
  Task2<Void> sendMessage(final String message, final CancellationToken ct);

  /**
   * Asynchronously waits for a message or web socket disconnect event.
   *
   * @param ct The {@link CancellationToken} for the send operation.
   * @return A {@link Task2} that completes when either a message has been received or the web
   * socket disconnects. If a message has been received, the task result will be non-null.
   * If the web socket has disconnected, the result is null.
   */
  Task2<String> receiveMessage(final CancellationToken ct);

  /**
   * Asynchronously connects to the target URI.
   *
   * @param ct The {@link CancellationToken} for the operation.
   * @return A {@link Task2} that completes when the connection completes or fails.
   */
  Task2<Void> connect(CancellationToken ct);

  /**
   * Disconnect from the web socket server.
   */
  Task2<CloseStatus> disconnect();
}
