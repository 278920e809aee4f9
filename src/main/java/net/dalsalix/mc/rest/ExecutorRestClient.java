/*
 * Adapts a blocking RestExecutor to the asynchronous RestClient interface by running each request
 * inside Async.runAsync. withOptions wraps this client through RequestUtils.decorateHandler.
 */
package net.dalsalix.mc.rest;

import tasks.Async;
import tasks.CancellationToken;
import tasks.Task2;

public class ExecutorRestClient implements RestClient {

	private final RestExecutor executor;

	public ExecutorRestClient(RestExecutor executor) {
		this.executor = executor;
	}

	private HttpResponse execute(RestRequest request, CancellationToken cancellationToken) {
		return executor.execute(request, cancellationToken);
	}

	@Override
	public RestClient withOptions(RequestModifier options) {
		return RequestUtils.decorateHandler(this, options);
	}

	@Override
	public Task2<HttpResponse> executeAsync(RestRequest request, CancellationToken cancellationToken) {
		ExecutorRestClient self = this;
		// The cancellation token is only passed on to the executor; runAsync itself does not
		// receive it.
		return Async.runAsync(() -> self.execute(request, cancellationToken));
	}
}
