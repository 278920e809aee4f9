/*
 * Implements the REST client in two steps on each call. The request decorator first adapts the
 * shared request builder for the given user. The underlying HTTP client then runs the request with
 * the caller's path, method, body, result type and token.
 */
package app.accounts;

import java.lang.reflect.Type;

import tasks.CancellationToken;
import tasks.Task2;

public class RestClientImpl implements RestClient {

    private final net.dalsalix.mc.rest.RestClient2 httpClient;

    private final net.dalsalix.mc.rest.RestClient requestBuilder;

    private final RequestDecorator endpointResolver;

    public RestClientImpl(
        final net.dalsalix.mc.rest.RestClient2 httpClient,
        final net.dalsalix.mc.rest.RestClient requestBuilder,
        final RequestDecorator endpointResolver) {
        this.httpClient = httpClient;
        this.requestBuilder = requestBuilder;
        this.endpointResolver = endpointResolver;
    }

    /**
     * Starts a request against the provided path
     */
    @Override
    public <TIn, TOut> Task2<TOut> requestClass(final String userId, final String path, final net.dalsalix.mc.rest.RestRequest.HttpMethod method, final TIn body, final Class<TOut> resultType, final CancellationToken cancellationToken) {
        // A Class is a Type, so the class variant needs no logic of its own and both variants
        // share one path.
        return requestType(userId, path, method, body, resultType, cancellationToken);
    }

    @Override
    public <TIn, TOut> Task2<TOut> requestType(final String userId, final String path, final net.dalsalix.mc.rest.RestRequest.HttpMethod method, final TIn body, final Type resultType, final CancellationToken cancellationToken) {
        // Decoration happens on every call using the user id, so requests for different users are
        // each decorated separately from the same base builder.
        net.dalsalix.mc.rest.RestClient decorated = endpointResolver.decorate(requestBuilder, userId);
        return httpClient.execute(decorated, path, method, body, resultType, cancellationToken);
    }

}
