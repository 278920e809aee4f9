/*
 * Sends a REST request for a given user to a path with an HTTP method and a body, and returns a
 * task for the decoded result.
 */
package app.accounts;

import java.lang.reflect.Type;

import tasks.CancellationToken;
import tasks.Task2;

import net.dalsalix.mc.rest.RestRequest;

public interface RestClient {
        /**
         * Takes the result type as a Class, which suits non-generic results.
         */
        public <TIn, TOut> Task2<TOut> requestClass(final String userId,
                                       final String path,
                                       final RestRequest.HttpMethod method,
                                       final TIn body,
                                       final Class<TOut> resultType,
                                       final CancellationToken cancellationToken);

        /**
         * Takes the result type as a reflective Type, so generic results such as a parameterized
         * list can be named.
         */
        public <TIn, TOut> Task2<TOut> requestType(final String userId,
                                      final String path,
                                      final RestRequest.HttpMethod method,
                                      final TIn body,
                                      final Type resultType,
                                      final CancellationToken cancellationToken);

}
