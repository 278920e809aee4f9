/*
 * Turns response bytes into objects by decoding them as UTF-8 text and parsing them with the
 * default Gson. Its content type and charset become the request's Accept and Accept-Charset
 * headers.
 */
package net.dalsalix.mc.rest;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public class JsonDeserializer2 implements SerializingRestClient.Deserializer {

    private final Gson gson;

    public JsonDeserializer2() {
        this.gson = GsonUtils.getDefaultGson();
    }

    @Override
    public <T> T deserialize(byte[] content, Type type) {
        return gson.fromJson(new String(content, StandardCharsets.UTF_8), type);
    }

    @Override
    public String getCharsetName() {
        return "utf-8";
    }

    @Override
    public String getContentType() {
        return "application/json";
    }
}
