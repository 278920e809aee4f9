package net.elvilio;

import net.dalsalix.mc.rest.RequestModifier;
import net.dalsalix.mc.rest.RestRequest;

/**
 * Source of callback-style WebSocket connections. The relay may wrap it for logging and bind a
 * request context before opening a connection.
 */
public interface ConnectionFactory {

    /**
     * Returns a factory that uses the given request context.
     * @param requestModifier The request context.
     * @return A factory bound to the request context.
     */
    ConnectionFactory withRequestContext( RequestModifier requestModifier );

    /**
     * Creates a new [WebSocket].
     * @param request The request used to create the connection.
     * @param webSocketListener The listener that will get notified about events.
     * @param timeout The timeout to use.
     * @return A new web socket to be used for further communication.
     */
    WebSocket createConnection(RestRequest request, WebSocket.Listener webSocketListener, Integer timeout );
}
