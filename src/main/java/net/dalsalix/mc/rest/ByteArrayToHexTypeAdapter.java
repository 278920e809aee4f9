/*
 * Both directions delegate to ProtocolCodec, so its hex rules apply. GsonUtils installs this
 * adapter only in its hex-mode Gson.
 */
package net.dalsalix.mc.rest;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import app.keycontainer.ProtocolCodec;

import java.lang.reflect.Type;

/**
 * Serialize and deserialize binary data used in REST services as HEX string.
 */
public class ByteArrayToHexTypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
    @Override
    public byte[] deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        // Whitespace anywhere is removed before decoding, so "0a 1b\n2c" decodes like "0a1b2c". A
        // JSON object or array throws in getAsString.
        String hexString = json.getAsString().replaceAll("\\s", ""); // Suppress all whitespace characters.
        return ProtocolCodec.fromHex(hexString);
    }

    @Override
    public JsonElement serialize(byte[] src, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(ProtocolCodec.toHex(src));
    }
}
