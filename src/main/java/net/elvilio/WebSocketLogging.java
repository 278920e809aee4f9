/*
 * Decorators that trace WebSocket traffic at debug level. wrapFactory wraps a ConnectionFactory so
 * each socket it creates, and the listener given to it, log every call and callback under the
 * factory's number; wrapConnection does the same for a task-based WebSocketClient under a
 * per-connection number. All paths pass through logAsync or logSync, which log a start line with
 * outgoing data, then either a completed line with result text or a failed line with the
 * exception, and pass the result or exception on unchanged. Both counters are static and shared by
 * all wrappers.
 */
package net.elvilio;

import app.log.LogFacade;

import tasks.Async;
import tasks.CancellationToken;
import tasks.Task2;

import net.dalsalix.mc.model.ValidityError;
import net.dalsalix.mc.rest.RequestModifier;
import net.dalsalix.mc.rest.RestRequest;
import net.dalsalix.mc.rest.RequestUtils;

import functions.Function;
import functions.Supplier;
import functions.ThrowingAction;

public class WebSocketLogging {

	private static final String logTag = "WebSocketUtils";

	/**
	 * Numbers start at 0 and grow by one per wrapped connection or factory; they serve only to
	 * tell log lines apart.
	 */
	private static int connectionCounter = 0;
	private static int factoryCounter = 0;


	public static WebSocketClient wrapConnection( final WebSocketClient connection )
	{
		if (connection == null)
		{
			return null;
		}

		// Captured so every log line from this wrapper carries the same number.
		final int id = connectionCounter++;

		return new WebSocketClient()
		{
			@Override
			public Task2<Void> connect( final CancellationToken cancellationToken )
			{
				return asyncCall( () -> connection.connect( cancellationToken ),
					"connectAsync",
					null, null );
			}

			@Override
			public Task2<WebSocketClient.CloseStatus> disconnect()
			{
				// A completed disconnect is logged with the close status code and reason.
				return asyncCall( () -> connection.disconnect(),
					"closeAsync",
					null,
					(status) -> "code " + status.getCode() + ", reason " + status.getReason());
			}

			@Override
			public Task2<Void> sendMessage(
				final String message,
				final CancellationToken cancellationToken)
			{
				return asyncCall(() -> connection.sendMessage(message, cancellationToken),
					"transmitAsync",
					message,
					null);
			}

			@Override
			public Task2<String> receiveMessage(final CancellationToken cancellationToken)
			{
				return asyncCall( () -> connection.receiveMessage( cancellationToken ),
					"receiveAsync",
					null,
					(s) -> s);
			}

			// Every client method goes through here, so all its lines share the source name
			// "AsyncWebSocketConnection".
			private <TOut> Task2<TOut> asyncCall(
				Supplier<Task2<TOut>, RuntimeException> action,
				String methodname,
				String args,
				Function<TOut, String, RuntimeException> resultFunc
			)
			{
				return logAsync( action, "AsyncWebSocketConnection", id, methodname, args, resultFunc );
			}

		};
	}

	/**
	 * Each callback is logged under "WebSocket.Listener" with the factory's number before and
	 * after it is passed to the real listener.
	 */
	private static WebSocket.Listener wrapListener( WebSocket.Listener listener, int id )
	{
		return new WebSocket.Listener()
		{

			@Override
			public void onConnect()
			{
				logSyncCall( () -> listener.onConnect(),
					"onConnect",
					null);
			}

			@Override
			public void onDisconnect( final int code, final String reason )
			{
				logSyncCall( () -> listener.onDisconnect( code, reason ),
					"onDisconnect",
					reason + " (" + code + ")" );
			}

			@Override
			public void onError( final ValidityError error )
			{
				logSyncCall( () -> listener.onError( error ),
					"onError",
					"" + error );
			}

			@Override
			public void onMessage( final String message )
			{
				logSyncCall( () -> listener.onMessage( message ),
					"onMessage",
					message );
			}

			private void logSyncCall( ThrowingAction<RuntimeException> action,
											  String methodname,
											  String args )
			{
				logSync( () ->
					{
						action.invoke();
						return null;
					}, "WebSocket.Listener", id, methodname, args, null );
			}
		};
	}

	/**
	 * Each socket call is logged under "WebSocket" with the factory's number; the return value is
	 * not logged because these methods return nothing.
	 */
	private static WebSocket wrapSocket( WebSocket socket, int id )
	{
		return new WebSocket()
		{

			@Override
			public void send( final String data )
			{
				logSyncCall( () -> socket.send( data ),
					"send",
					data);
			}

			@Override
			public void connect()
			{
				logSyncCall( () -> socket.connect(),
					"connect",
					null);
			}

			@Override
			public void disconnect()
			{
				logSyncCall( () -> socket.disconnect(),
					"disconnect",
					null);
			}

			private void logSyncCall( ThrowingAction<RuntimeException> action,
									  String methodname,
									  String args )
			{
				logSync( () ->
				{
					action.invoke();
					return null;
				}, "WebSocket", id, methodname, args, null );
			}
		};
	}

	public static ConnectionFactory wrapFactory(final ConnectionFactory factory )
	{
		final int id = factoryCounter++;
		return new ConnectionFactory()
		{

			@Override
			public ConnectionFactory withRequestContext( final RequestModifier requestModifier )
			{
				// Decorates this logging factory rather than the inner one, so connections made
				// through the request context still pass through the logging createConnection.
				return RequestUtils.decorateClient( this, requestModifier );
			}

			@Override
			public WebSocket createConnection( final RestRequest request,
											   final WebSocket.Listener listener,
											   final Integer timeout )
			{
				// The listener is wrapped before the inner factory sees it, so callbacks from the
				// real socket are logged; both wrappers take the factory's number, so all sockets
				// from one factory share it.
				WebSocket.Listener loggedListener = wrapListener( listener, id );
				WebSocket socket = factory.createConnection( request, loggedListener, timeout  );
				return wrapSocket( socket, id );
			}

		};
	}

	/**
	 * The start line is written before the action runs; recoverValue logs and rethrows, so
	 * failures still reach the caller, and the completed line is written only on success, e.g.
	 * sendMessage("abc") first logs "transmitAsync start Out: abc".
	 */
	private static <TOut> Task2<TOut> logAsync( final Supplier<Task2<TOut>, RuntimeException> action,
												String source, int id,
												String methodname,
												String args,
												final Function<TOut, String, RuntimeException> resultFunc )
	{
		logMessage( source, id, methodname + " start" + ( args != null ? " Out: " + args : "" ) );

		final Task2<TOut> result = Async.unwrapTask( () -> action.invoke() );

		return result.recoverValue( x ->
		{
			// Rethrow the exception.
			logMessage( source, id, methodname + " failed. " + x );

			throw x;
		}).map( x ->
		{
			logMessage( source, id, methodname + " completed" + ( resultFunc != null ? "In: " + resultFunc.invoke( x ) : "" ));
			return x;
		} );
	}

	/**
	 * Synchronous counterpart of logAsync: any exception from the action is logged and rethrown as
	 * it is.
	 */
	private static <TOut> TOut logSync( final Supplier<TOut, RuntimeException> action,
										String source, int id,
										String methodname,
									   String args,
									   final Function<TOut, String, RuntimeException> resultFunc )
	{
		logMessage( source, id, methodname + " start" + ( args != null ? " Out: " + args : "" ) );

		TOut result;

		try
		{
			result = action.invoke();
		}
		catch( Exception x )
		{
			logMessage( source, id, methodname + " failed. " + x );

			throw x;
		}

		logMessage( source, id, methodname + " completed" + ( resultFunc != null ? "In: " + resultFunc.invoke( result ) : "" ));

		return result;
	}

	private static void logMessage( String logSource, int id, String message )
	{
		// Every line goes under the tag "WebSocketUtils" as "source id: message", e.g.
		// "WebSocket.Listener 2: onMessage start Out: hello".
		LogFacade.debug(logTag, logSource + " " + id + ": " + message );
	}
}
