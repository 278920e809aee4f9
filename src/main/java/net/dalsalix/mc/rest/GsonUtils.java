/*
 * Keeps two prebuilt Gson instances that differ only in how byte arrays are encoded, Base64 or
 * hex, and share one ISO date adapter. getGson picks one of them. getDefaultGson, fromJson2 and
 * toJson2 always use the Base64 one. Both instances are created once in static fields and reused
 * by every caller.
 */
package net.dalsalix.mc.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import app.log.IsoDates;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Map;

public class GsonUtils {

	/**
	 * Type of Map<String, String>, for fromJson calls where a Class cannot express the generic
	 * type.
	 */
	public static final Type mapType = new TypeToken<Map<String, String>>() {
	}.getType();

	private static final Gson base64Gson = createGson(false);
	private static final Gson hexGson = createGson(true);

	private static Gson createGson(boolean hexStringOnly) {
		Object byteArrayAdapter = hexStringOnly ? new ByteArrayToHexTypeAdapter()
				: new ByteArrayToBase64TypeAdapter();

		return new GsonBuilder().registerTypeHierarchyAdapter(byte[].class, byteArrayAdapter)
				.registerTypeAdapter(Date.class, new DateTypeAdapter())
				.create();
	}

	public static Gson getDefaultGson() {
		return getGson(false);
	}

	public static Gson getGson(boolean hexStringOnly) {
		return hexStringOnly ? hexGson : base64Gson;
	}

	public static <T> T fromJson2(String jsonString, Class<T> type) {
		return getDefaultGson().fromJson(jsonString, type);
	}

	public static String toJson2(Object source) {
		return getDefaultGson().toJson(source);
	}

	/**
	 * Converts Date to and from the string form of IsoDates. Null passes through as null in both
	 * directions.
	 */
	private static class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

		@Override
		public Date deserialize(final JsonElement json, final Type typeOfDest, final JsonDeserializationContext context) {
			if (json == null) {
				return null;
			}

			// A JSON object or array throws here, because getAsString needs a primitive.
			final String dateStr = json.getAsString();

			if (dateStr == null) {
				return null;
			}

			return IsoDates.parseDate(dateStr);
		}

		@Override
		public JsonElement serialize(final Date src, final Type typeOfSource, final JsonSerializationContext context) {
			if (src == null) {
				return null;
			}

			return new JsonPrimitive(IsoDates.formatDate(src));
		}
	}
}
