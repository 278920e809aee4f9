/*
 * Synchronous counterpart of RestClient: runs one request and returns its response.
 */
package net.dalsalix.mc.rest;

import tasks.CancellationToken;

public interface RestExecutor {
	HttpResponse execute(RestRequest request, CancellationToken cancellationToken);
}
