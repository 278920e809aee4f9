/*
 * Supplies the default typed REST client by forwarding every call to a SerializingRestClient that
 * writes request bodies as JSON and reads responses as JSON over the given RestClient.
 */
package net.dalsalix.mc.rest;

import java.lang.reflect.Type;

import tasks.CancellationToken;
import tasks.Task2;

public class DefaultRestClient implements RestClient2 {

    final private RestClient2 delegate;

    public DefaultRestClient() {
        delegate = new SerializingRestClient(
                new JsonSerializer2(),
                new JsonDeserializer2());
    }

    @Override
    public <TIn, TOut> Task2<TOut> execute(RestClient client, String url, RestRequest.HttpMethod httpMethod, TIn input, Type outType, CancellationToken ct) {
        return delegate.execute(client, url, httpMethod, input, outType, ct);
    }
}
