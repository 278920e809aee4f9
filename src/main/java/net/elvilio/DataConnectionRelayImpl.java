/*
 * Relays a remote server's dialogue with a card over a WebSocket. A client is built and connected
 * while the applet is selected on the card session. A loop then receives JSON request frames,
 * sends each data frame's bytes to the card and returns the card's reply as a response frame,
 * until a result frame or a null message arrives. The stored result frame is then turned into the
 * returned string or a TkException. Cleanup closes the websocket and resets the card session once
 * the exchange task settles, and card I/O errors are carried in a Box so the server is answered
 * before the loop fails.
 */
package net.elvilio;

import com.google.gson.Gson;
import com.zallevo.mobile.concurrent.AsyncException;
import com.zallevo.mobile.error.TkException;
import com.zallevo.mobile.model.TkErrorDescriptor;

import app.log.Box;
import app.log.LogFacade;

import card.channel.CardSession;

import functions.ProgressListener;

import java.io.IOException;
import java.util.List;

import net.dalsalix.mc.model.ValidityError;
import net.dalsalix.mc.model.relay.WebSocketDataRequestFrame;
import net.dalsalix.mc.model.relay.WebSocketRequestFrame;
import net.dalsalix.mc.model.relay.WebSocketResponseFrame;
import net.dalsalix.mc.model.relay.WebSocketResultFrame;
import net.dalsalix.mc.relay.TagTemporarilyLostException;
import net.dalsalix.mc.rest.GsonUtils;
import net.dalsalix.mc.rest.RequestModifier;
import net.dalsalix.mc.rest.RestRequest;

import tasks.Async;
import tasks.CancellationToken;
import tasks.LoopControl;
import tasks.Task2;

public class DataConnectionRelayImpl implements ServiceRequests {

	private final static String logTag = DataConnectionRelayImpl.class.getSimpleName();

	/**
	 * When set, both the factory and the built client are wrapped by WebSocketLogging so each call
	 * is traced; being static, it applies to every instance.
	 */
	private static boolean loggingEnabled = false;

	public DataConnectionRelayImpl( ConnectionFactory connectionFactory )
	{
		this.connectionFactory = connectionFactory;
	}

	private final ConnectionFactory connectionFactory;

	@Override
	public Task2<String> requestResponse(
		RequestModifier requestModifier,
		final CardSession tagConnection,
		final String url,
		final Integer timeout,
		final ProgressListener<Float, RuntimeException> progressListener,
		final CancellationToken cancellationToken)
	{
		DataConnectionRelayImpl self = this;

		// Three stages run in order: build the client, run the whole exchange over it, then unpack
		// the final result frame into a string.
		final Task2<String> task = Async.callAsync(() -> self.openConnection(url, requestModifier, timeout))
			.flatMap(webSocketClient -> performExchange(cancellationToken, tagConnection, progressListener, webSocketClient))
			.map(x -> extractResultPayload(x));

		return task;
	}

	private WebSocketClient openConnection(
		String url,
		RequestModifier requestModifier,
		Integer timeout)
	{
		RestRequest request = new RestRequest.Builder()
			.setUrl(url)
			.build();

		// A local copy is wrapped so the shared field is never changed; logging is applied before
		// the request context, so the logging factory is the one that gets decorated.
		ConnectionFactory connectionFactory = this.connectionFactory;

		if (loggingEnabled)
		{
			connectionFactory = WebSocketLogging.wrapFactory(connectionFactory);
		}

		if (requestModifier != null)
		{
			connectionFactory = connectionFactory.withRequestContext(requestModifier);
		}

		WebSocketClient underlyingWebSocketClient = ManagedWebSocket.create(connectionFactory, request, timeout);

		if (loggingEnabled)
		{
			underlyingWebSocketClient = WebSocketLogging.wrapConnection(underlyingWebSocketClient);
		}

		return underlyingWebSocketClient;
	}

	private static Task2<WebSocketResultFrame> performExchange(
		CancellationToken cancellationToken,
		CardSession tagConnection,
		ProgressListener<Float, RuntimeException> progressListener,
		WebSocketClient webSocketClient)
	{
		// exchangeData starts only after connectAndOpen has produced values for both the websocket
		// connect and the applet selection.
		Task2 task = Async.unwrapTask(() -> connectAndOpen(webSocketClient, cancellationToken, tagConnection))
			.flatMap(list -> exchangeData(webSocketClient, cancellationToken, progressListener, tagConnection, list));

		// The returned task is the one from ensure, so closing both connections is part of the
		// exchange that callers wait on.
		task = task.ensure(() -> disconnectAll(webSocketClient, tagConnection));

		return task;
	}

	private static Task2<WebSocketResultFrame> exchangeData(
		final WebSocketClient webSocketClient,
		final CancellationToken cancellationToken,
		final ProgressListener<Float, RuntimeException> progressListener,
		CardSession tagConnection,
		List list)
	{
		// Set by handleRequestFrame when a result frame arrives; it stays null if the loop ends on
		// a null message, which extractResultPayload reports as an IOException.
		final Box<WebSocketResultFrame> result = new Box<>();

		final Task2<Void> initTask = Async.completedWithFlag(false);

		// Each iteration receives one message, parses it and handles it; handleRequestFrame
		// returns Break to stop the loop or Continue to repeat it.
		final Task2 exchangeLoopTask = initTask.flatMap(v ->
			Async.asyncLoop(() -> Async.unwrapTask(() ->
			{
				final Task2<String> receiveTask = receiveFrame(webSocketClient, cancellationToken);

				final Task2<WebSocketRequestFrame> requestTask = receiveTask.map(x -> parseReceivedFrame(progressListener, x));

				return requestTask.flatMap(x -> handleRequestFrame(result, tagConnection, cancellationToken, webSocketClient, x)).map(x ->
				{
					// Check for cancellation before the next iteration (but only if there will
					// be another iteration).
					if (x == LoopControl.Continue)
					{
						cancellationToken.throwIfCancellationRequested();
					}

					return x;
				});
			})));

		// The loop's own value is dropped; the stored result frame, possibly null, becomes the
		// task's value.
		return exchangeLoopTask.map((x) -> result.value);
	}

	private static Task2<LoopControl> handleRequestFrame(
		Box<WebSocketResultFrame> resultBox,
		CardSession tagConnection,
		CancellationToken cancellationToken,
		WebSocketClient webSocketClient,
		WebSocketRequestFrame x)
	{
		// A null frame comes from a null message, since parseReceivedFrame passes null through,
		// and it ends the loop without a result.
		if (x == null)
		{
			return Async.fromValue(LoopControl.Break);
		}

		if (x instanceof WebSocketResultFrame)
		{
			resultBox.value = (WebSocketResultFrame) x;
			return Async.fromValue(LoopControl.Break);
		}

		// Any frame that is not a result frame must be a data request.
		WebSocketDataRequestFrame dataRequestFrame = (WebSocketDataRequestFrame) x;

		// Records a permanent card error so a response frame can still be sent to the server
		// before the loop is made to fail.
		final Box<ValidityError> errorBox = new Box<>();

		// Steps run in order: send to card, receive the reply, wrap it, then recover card failures
		// into TempError or PermError frames, serialize, send to the server, and finally raise any
		// recorded error; for example an IOException on receive sends a PermError frame, stores
		// LockCommunicationError, and checkResult then throws a TkException.
		Task2<LoopControl> task = Async.unwrapTask(() -> sendData(tagConnection, dataRequestFrame, cancellationToken))
			.flatMap(v -> receiveData(tagConnection, cancellationToken, v))
			.map(response -> createResponseFrame(response))
			.recoverValue(e -> handleTransceiveError(errorBox, e))
			.map(response -> frameToString(response))
			.flatMap(response -> transmitResponse(webSocketClient, cancellationToken, response))
			.map(v -> checkResult(errorBox, v));

		return task;
	}

	private static String frameToString(WebSocketResponseFrame response)
	{
		String responseString = serializeFrame(response);
		return responseString;
	}

	private static Task2 disconnectAll(
		WebSocketClient webSocketClient,
		CardSession tagConnection
	)
	{
		// Both closes start independently and each logs and swallows its own failure, so one
		// failing neither stops the other nor fails the cleanup.
		Task2 wsClosedTask =
			Async.unwrapTask(() -> closeWebSocket(webSocketClient))
				.map(status -> logDisconnect(status))
				.recoverValue((error) -> logDisconnectFailure(error));

		Task2 dataDisconnectedTask =
			Async.unwrapTask(() -> closeDataConnection(tagConnection))
				.recoverValue((error) -> logDataDisconnectFailure(error));

		// Completes once both closes have settled, dropping their values.
		return Async.whenBothValues(wsClosedTask, dataDisconnectedTask).toVoid();
	}

	private static Task2<WebSocketClient.CloseStatus> closeWebSocket(
		WebSocketClient webSocketClient
	)
	{
		final Task2<WebSocketClient.CloseStatus> disconnectTask = webSocketClient.disconnect();
		return disconnectTask;
	}

	private static Task2<Void> closeDataConnection(
		final CardSession tagConnection
	)
	{
		final Task2<Void> disconnectTask = tagConnection.reset();
		return disconnectTask;
	}

	/**
	 * Returns null only to give map a value.
	 */
	private static Object logDisconnect(WebSocketClient.CloseStatus status)
	{
		if (status != null)
		{
			LogFacade.debug(logTag, "wbesocket disconnected with code " + status.getCode() + ", reason '" + status.getReason() + "'.");
		}
		else
		{
			LogFacade.debug(logTag, "wbesocket disconnected without code.");
		}
		return null;
	}

	private static Object logDisconnectFailure(AsyncException x)
	{
		LogFacade.error(logTag, "couldn't disconnect websocket connection");

		return null;
	}

	private static Void logDataDisconnectFailure(AsyncException x)
	{
		LogFacade.error(logTag, "couldn't disconnect data connection");

		return null;
	}

	private static Task2<Void> transmitResponse(
		WebSocketClient webSocketClient,
		CancellationToken cancellationToken,
		String response)
	{
		// Any send failure is logged with its root cause and replaced by a TkException with
		// NetworkRelatedError, which ends the exchange loop.
		return Async.unwrapTask(
			() -> transmitString(webSocketClient, response, cancellationToken)).recoverValue((x) ->
			{
				Exception t = x.getRootCause();
				LogFacade.debugWithThrowable(logTag, "Couldn't transmit response frame via websocket.", t);

				throw DataConnectionRelayImpl.createException(ValidityError.NetworkRelatedError, null);
			}
		);
	}

	private static Task2<Void> transmitString(
		WebSocketClient webSocketClient,
		String response,
		CancellationToken cancellationToken)
	{
		return webSocketClient.sendMessage(response, cancellationToken);
	}

	/**
	 * TagTemporarilyLostException is checked first and yields a TempError frame without recording
	 * an error, so the loop goes on and the server may retry; an IOException yields a PermError
	 * frame and records LockCommunicationError; any other failure is rethrown unchanged.
	 */
	private static WebSocketResponseFrame handleTransceiveError(Box<ValidityError> errorBox, AsyncException x) throws AsyncException
	{
		Exception t = x.getRootCause();

		if (t instanceof TagTemporarilyLostException)
		{
			LogFacade.infoWithThrowable(logTag, "Tag temporarily lost. Will allow to retry.", t);
			WebSocketResponseFrame result = new WebSocketResponseFrame(
				WebSocketResponseFrame.ResponseFrameState.TempError);
			return result;
		}
		else if (t instanceof IOException)
		{
			LogFacade.debugWithThrowable(logTag, "Couldn't transceive data; aborting", t);
			errorBox.value = ValidityError.LockCommunicationError;
			WebSocketResponseFrame result = new WebSocketResponseFrame(
				WebSocketResponseFrame.ResponseFrameState.PermError);
			return result;
		}
		else
		{
			throw x;
		}
	}

	private static WebSocketResponseFrame createResponseFrame(byte[] response)
	{
		WebSocketResponseFrame responseFrame = new WebSocketResponseFrame(response);
		return responseFrame;
	}

	private static Task2<byte[]> receiveData(
		CardSession tagConnection,
		CancellationToken cancellationToken,
		Void v)
	{
		return tagConnection.receive(cancellationToken);
	}

	private static Task2<Void> sendData(
		CardSession tagConnection,
		WebSocketDataRequestFrame dataRequestFrame,
		CancellationToken cancellationToken)
	{
		return tagConnection.send(dataRequestFrame.getData(), cancellationToken);
	}

	/**
	 * A null message passes through as null; any parse failure becomes a TkException with
	 * TransportProtocolError; each parsed frame, the result frame included, reports its progress
	 * to the listener when one is given.
	 */
	private static WebSocketRequestFrame parseReceivedFrame(
		ProgressListener<Float, RuntimeException> progressListener,
		String x)
	{
		if (x == null)
		{
			return null;
		}

		WebSocketRequestFrame requestFrame;

		try
		{
			requestFrame = parseRequestFrame(x);
		}
		catch (Exception e)
		{
			LogFacade.errorWithThrowable(logTag, "Couldn't parse received message.", e);

			throw createException(ValidityError.TransportProtocolError, null);
		}

		if (progressListener != null)
			progressListener.invoke(requestFrame.getProgress());

		return requestFrame;
	}

	private static Task2<String> receiveFrame(WebSocketClient webSocketClient,
											  CancellationToken cancellationToken)
	{
		final Task2<String> receiveTask = webSocketClient.receiveMessage(cancellationToken);
		return receiveTask;
	}

	/**
	 * The result code must equal "Ok" exactly, otherwise the frame is turned into a TkException
	 * with ServerSideError as fallback; a missing or JSON null result gives null, and any other
	 * value is read with Gson's getAsString.
	 */
	private static String extractResultPayload(WebSocketResultFrame x) throws IOException
	{
		if (x == null)
			throw new IOException("Didn't receive result frame.");

		if (!"Ok".equals(x.getResultCode()))
		{
			TkErrorDescriptor error = parseErrorDescriptor(ValidityError.ServerSideError, x);
			throw new TkException(error);
		}

		String obj = x.getResult() != null && !x.getResult().isJsonNull() ? x.getResult().getAsString() : null;

		return obj;
	}

	private static WebSocketRequestFrame parseRequestFrame(String str)
	{
		return GsonUtils.fromJson2(str, WebSocketRequestFrame.class);
	}

	private static String serializeFrame(WebSocketResponseFrame frame)
	{
		return GsonUtils.toJson2(frame);
	}

	/**
	 * When the frame carries a result of type "TkErrorDescriptor", that JSON is read with the
	 * default Gson; otherwise a descriptor is built from the given error's toString, Generic when
	 * it is null, with its other two fields null.
	 */
	private static TkErrorDescriptor parseErrorDescriptor(
		ValidityError defaultMessage,
		WebSocketResultFrame x)
	{
		TkErrorDescriptor error;

		if (x != null && x.getResult() != null && "TkErrorDescriptor".equals(x.getResultType()))
		{
			Gson gson = GsonUtils.getDefaultGson();

			error = gson.getAdapter(TkErrorDescriptor.class).
				fromJsonTree(x.getResult());
		}
		else
		{
			error = new TkErrorDescriptor(
				(defaultMessage == null ? ValidityError.Generic : defaultMessage).toString(),
				null,
				null);
		}
		return error;
	}

	/**
	 * Runs after the response frame was sent, so the server always gets the PermError frame before
	 * the recorded error stops the loop.
	 */
	private static <T> LoopControl checkResult(Box<T> resultBox, Void x)
	{
		// An error recorded during data transmission is raised as exception.
		if (resultBox.value != null)
		{
			throw createException((ValidityError) resultBox.value, null);
		}

		return LoopControl.Continue;
	}

	private static TkException createException(ValidityError errorDescripton, WebSocketResultFrame x)
	{
		TkErrorDescriptor error = parseErrorDescriptor(errorDescripton, x);

		return new TkException(error);
	}

	/**
	 * Connecting and applet selection start together; whenBothValues completes with both values as
	 * a list once each has one.
	 */
	private static Task2<List> connectAndOpen(
		final WebSocketClient webSocketClient,
		final CancellationToken cancellationToken,
		final CardSession tagConnection)
	{
		Task2 connectTask = webSocketClient.connect(cancellationToken);
		final Task2 openTask = tagConnection.selectApplet(cancellationToken);

		return Async.whenBothValues(
			connectTask,
			openTask
		);
	}
}
