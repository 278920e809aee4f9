/*
 * Turns request objects into UTF-8 JSON bytes with the default Gson and supplies the Content-Type
 * that SerializingRestClient puts on the request.
 */
package net.dalsalix.mc.rest;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

public class JsonSerializer2 implements SerializingRestClient.Serializer {

    private final Gson gson;

    public JsonSerializer2() {
        this.gson = GsonUtils.getDefaultGson();
    }

    @Override
    public String getContentType() {
        return "application/json;charset=UTF-8";
    }

    @Override
    public <T> byte[] serialize(T obj) {
        // A null object gives a null body, so no request body is written.
        if (obj == null) {
            return null;
        }
        try {
            return gson.toJson(obj).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
