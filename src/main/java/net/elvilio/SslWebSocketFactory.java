/*
 * Builds text web sockets on top of the underlying web socket library. The socket is created for
 * the request URL, with an optional SSL context and the request's headers. The library's callbacks
 * are translated into the app's WebSocket.Listener events. The returned WebSocket wrapper forwards
 * send, connect and disconnect to the library socket. Because connect is asynchronous, the outcome
 * of a connection reaches the caller only through the listener callbacks.
 */
package net.elvilio;

import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import app.log.LogFacade;

import com.neovisionaries.ws.client.WebSocketAdapter;

import java.net.SocketException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import lombok.SneakyThrows;

import net.dalsalix.mc.model.ValidityError;
import net.dalsalix.mc.rest.RequestHeader;
import net.dalsalix.mc.rest.RequestModifier;
import net.dalsalix.mc.rest.RequestUtils;
import net.dalsalix.mc.rest.RestRequest;

public class SslWebSocketFactory implements ConnectionFactory {

  /**
   * Log tag for the messages written by the callbacks below.
   */
  private final static String TAG = "AndroidWebSocketFactory";

  private final SSLContext sslContext;

  public SslWebSocketFactory(final SSLContext sslContext) {
    this.sslContext = sslContext;
  }

  @Override
  public ConnectionFactory withRequestContext(final RequestModifier requestModifier) {
    return RequestUtils.decorateClient(this, requestModifier);
  }

  @Override
  @SneakyThrows
  public WebSocket createConnection(final RestRequest request, final WebSocket.Listener listener, final Integer readTimeout) {

    WebSocketFactory socketFactory = new WebSocketFactory();
    // With a null context the factory keeps the library's default SSL setup.
    if (sslContext != null) {
      socketFactory.setSSLContext(sslContext);
    }
    // @SneakyThrows lets the checked exception from createSocket escape this method even though
    // the interface signature does not declare it.
    final com.neovisionaries.ws.client.WebSocket socket = socketFactory.createSocket(request.getUrl());

    // Requests without headers are allowed, and nothing is added for them.
    if (request.getHeaders() != null) {
      for (RequestHeader header : request.getHeaders()) {
        socket.addHeader(header.getName(), header.getValue());
      }
    }

    socket.addListener(new WebSocketAdapter() {
      @Override
      public void handleCallbackError(com.neovisionaries.ws.client.WebSocket websocket, Throwable cause) throws Exception {
        LogFacade.errorWithThrowable(TAG, "Unhandled exception in web socket callback.", cause);
        super.handleCallbackError(websocket, cause);
      }

      @Override
      public void onConnected(com.neovisionaries.ws.client.WebSocket websocket, Map<String, List<String>> headers) throws SocketException {
        listener.onConnect();

        // The read timeout is applied only after the listener has been told about the connection.
        // It is passed to setSoTimeout, so it is in milliseconds. A null timeout leaves the
        // socket's setting unchanged.
        if (readTimeout != null) {
          websocket.getSocket().setSoTimeout(readTimeout);
        }
      }

      @Override
      public void onConnectError(com.neovisionaries.ws.client.WebSocket websocket, WebSocketException exception) {

        LogFacade.infoWithThrowable(TAG, "Couldn't connect to web socket.", exception);
        // Connect failures and later socket errors both collapse into NetworkRelatedError, so the
        // listener cannot tell them apart; the details go only to the log.
        listener.onError(ValidityError.NetworkRelatedError);
      }

      @Override
      public void onError(com.neovisionaries.ws.client.WebSocket websocket, WebSocketException error) {

        LogFacade.infoWithThrowable(TAG, "Web socket error.", error);
        listener.onError(ValidityError.NetworkRelatedError);
      }

      @Override
      public void onTextMessage(com.neovisionaries.ws.client.WebSocket websocket, String text) {

        listener.onMessage(text);
      }

      @Override
      public void onDisconnected(com.neovisionaries.ws.client.WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {

        // If the server sent no close frame, the listener receives code -1 and a null reason.
        listener.onDisconnect(
            serverCloseFrame == null ? -1 : serverCloseFrame.getCloseCode(),
            serverCloseFrame == null ? null : serverCloseFrame.getCloseReason());
      }
    });

    return new WebSocket() {
      @Override
      public void send(final String text) {
        socket.sendText(text);
      }

      @Override
      public void connect() {
        // Returns at once; success or failure arrives later through onConnected or onConnectError.
        socket.connectAsynchronously();
      }

      @Override
      public void disconnect() {
        socket.disconnect();
      }
    };
  }
}
