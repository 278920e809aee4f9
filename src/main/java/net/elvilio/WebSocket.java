/*
 * Callback-style socket: send, connect and disconnect act on it, while messages, connection
 * changes and errors arrive through its Listener.
 */
package net.elvilio;

import net.dalsalix.mc.model.ValidityError;

public interface WebSocket {

	interface Listener {
        void onMessage( String message );
        void onConnect();
        void onDisconnect( int code, String reason );
		void onError( ValidityError error );
	}

	void send( String data );
	void connect();
	void disconnect();
}
