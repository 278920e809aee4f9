/*
 * Asynchronous HTTP client contract: run a RestRequest as a Task2, or derive a client with request
 * options applied.
 */
package net.dalsalix.mc.rest;

import tasks.CancellationToken;
import tasks.Task2;

@SuppressWarnings("UnusedReturnValue")
public interface RestClient {
	RestClient withOptions(RequestModifier options);

	Task2<HttpResponse> executeAsync(RestRequest request, CancellationToken cancellationToken);
}
