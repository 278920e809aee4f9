/*
 * Fills in the body and content negotiation headers of requests built by AbstractRestHandler and
 * turns response bytes back into objects through a pluggable Serializer and Deserializer. Either
 * one may be null. Without a serializer, no body or Content-Type is set. Without a deserializer,
 * no Accept headers are set and fromBytes returns null.
 */
package net.dalsalix.mc.rest;

import java.lang.reflect.Type;

public class SerializingRestClient extends AbstractRestHandler {

    public interface Serializer {

        String getContentType();

        <T> byte[] serialize(T obj);
    }

    public interface Deserializer {

        <T> T deserialize(byte[] content, Type type);

        String getCharsetName();

        String getContentType();
    }

    private final Serializer serializer;

    private final Deserializer deserializer;

    public SerializingRestClient(Serializer serializer, Deserializer deserializer) {
        this.serializer = serializer;
        this.deserializer = deserializer;
    }

    @Override
    protected <TIn> void populateBuilder(RestRequest.Builder builder, TIn obj) {

        if (serializer != null) {
            if (serializer.getContentType() != null) {
                builder.setContentType(serializer.getContentType());
            }
            // serialize may return null, as JsonSerializer2 does for null input, and the request
            // then has no body.
            builder.setBody(serializer.serialize(obj));
        }

        if (deserializer != null) {
            if (deserializer.getContentType() != null) {
                // With JsonDeserializer2, this sets Accept to "application/json" and
                // Accept-Charset to "utf-8".
                builder.setAccept(deserializer.getContentType());
            }
            if (deserializer.getCharsetName() != null) {
                builder.setAcceptCharset(deserializer.getCharsetName());
            }
        }
    }

    @Override
    protected <TOut> TOut fromBytes(byte[] content, Type type) {
        if (deserializer != null) {
            return deserializer.deserialize(content, type);
        }
        return null;
    }
}
