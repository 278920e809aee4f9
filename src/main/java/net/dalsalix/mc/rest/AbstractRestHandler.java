/*
 * Turns a typed REST call into an HTTP request and parses the reply. execute lets the subclass
 * fill the builder from the body, then sets path and method, runs the request asynchronously on
 * the given RestClient and maps the HttpResponse through parseResponse. Subclasses choose the wire
 * format by implementing populateBuilder and fromBytes. Transport failures are logged and rethrown
 * as ServerCommunicationException, and any status of 300 or above becomes a TkException.
 */
package net.dalsalix.mc.rest;

import com.zallevo.mobile.concurrent.AsyncException;
import com.zallevo.mobile.error.TkException;
import com.zallevo.mobile.model.TkErrorDescriptor;

import app.log.LogFacade;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import net.dalsalix.mc.manager.ServerCommunicationException;

import tasks.CancellationToken;
import tasks.Task2;

@SuppressWarnings({"WeakerAccess", "UnusedReturnValue"})
public abstract class AbstractRestHandler implements RestClient2 {
	private static final String tag = AbstractRestHandler.class.getSimpleName();

	// Serves as the recovery step, so an AsyncException is never turned into a value. sneakyThrow
	// lets the checked ServerCommunicationException escape a lambda that cannot declare it. The
	// return type exists only to fit recoverValue.
	private static HttpResponse handleAsyncException(AsyncException e) {
		LogFacade.errorWithThrowable(tag, "executing request failed", e);
		throw sneakyThrow(new ServerCommunicationException(e));
	}

	private Object parseResponse(RestRequest.HttpMethod requestType, String path, Type genericTypeInfo, HttpResponse response) {
		int statusCode = response.getStatusCode();

		// Every status from 300 up counts as failure, redirects included. The server's own
		// TkErrorDescriptor is used if the body parses and has an error code. Otherwise a
		// descriptor is built from method, path, status and raw body. For example, a 404 on GET
		// 'a/b' with body x gives code RestHandler.ServerError and the message "REST GET call to
		// 'a/b' returned response: 404 x".
		if (statusCode >= 300) {
			TkErrorDescriptor errorDescriptor = null;
			String errorCode = statusCode == 401 ? "RestHandler.Unauthorized" : "RestHandler.ServerError";

			try {
				if (response.getBody() != null) {
					errorDescriptor = fromBytes(response.getBody(), TkErrorDescriptor.class);
				}

				if (errorDescriptor == null || errorDescriptor.getErrorCode() == null) {
					errorDescriptor = null;
				}
			} catch (Exception e) {
				errorDescriptor = null;
			}

			if (errorDescriptor == null) {
				String errorMessage = "REST " + requestType + " call to '" + path +
						"' returned response: " + statusCode +
						" " + (response.getBody() != null ? new String(response.getBody(), StandardCharsets.UTF_8) : null);
				errorDescriptor = new TkErrorDescriptor(errorCode, errorMessage,
						response.getBody() != null ? new String(response.getBody(), StandardCharsets.UTF_8) : null);
			}

			throw new TkException(errorDescriptor);
		}

		// Checked before parsing because a 204 carries no body to decode.
		if (statusCode == 204) {
			//no body
			return null;
		}

		return fromBytes(response.getBody(), genericTypeInfo);
	}

	protected abstract <TIn> void populateBuilder(RestRequest.Builder builder, TIn body);

	protected abstract <TOut> TOut fromBytes(byte[] body, Type type);

	@SuppressWarnings("unchecked")
	@Override
	public <TIn, TOut> Task2<TOut> execute(RestClient client, String path, RestRequest.HttpMethod requestType, TIn body, Type genericTypeInfo, CancellationToken cancellationToken) {

		RestRequest.Builder requestBuilder = new RestRequest.Builder();
		// Runs first, so the url and method set next override anything populateBuilder put there.
		populateBuilder(requestBuilder, body);

		requestBuilder.setUrl(path)
				.setHttpMethod(requestType);

		AbstractRestHandler self = this;
		return client.executeAsync(requestBuilder.build(), cancellationToken)
				.recoverValue(AbstractRestHandler::handleAsyncException)
				.map(httpResponse -> (TOut) self.parseResponse(requestType, path, genericTypeInfo, httpResponse));

	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is rethrown unchanged and callers
		// need no throws clause.
		throw (T) thrown;
	}
}
