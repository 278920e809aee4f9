/*
 * Lets Gson carry byte arrays as Base64 JSON strings: serialize wraps the encoded bytes in a
 * JsonPrimitive, and deserialize decodes the element's string form back to bytes.
 */
package net.dalsalix.mc.rest;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import app.log.Base64Utils;

import java.lang.reflect.Type;

/**
 * Serialize and deserialize binary data used in REST services as Base64 string.
 */
public class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
    @Override
    public byte[] deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        // Decoding expects the JSON element to hold a Base64 string; the type and context
        // arguments are not used.
        return Base64Utils.decode(json.getAsString());
    }

    @Override
    public JsonElement serialize(byte[] src, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(Base64Utils.encode(src));
    }
}
