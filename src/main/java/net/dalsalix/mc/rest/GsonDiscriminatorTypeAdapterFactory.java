/*
 * Gson factory for one base type whose concrete subclass is chosen at read time by a resolver that
 * maps the JSON object to a string key. registerSubtype stores a lazy adapter lookup for each key.
 * create returns a read-only adapter only when Gson asks for exactly the base type. A read parses
 * the whole value into a tree, resolves the key and hands the tree to that subclass's adapter.
 */
package net.dalsalix.mc.rest;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import functions.Function;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A Gson {@link com.google.gson.TypeAdapterFactory} to handle discriminated
 * (also called tagged) unions.
 */
public class GsonDiscriminatorTypeAdapterFactory implements TypeAdapterFactory {
	private final Class<?> baseType;
	private final Function<JsonObject, String, RuntimeException> discriminatorResolver;
	/**
	 * The adapter lookup is deferred until a read, so it uses the Gson instance doing that read.
	 * Registering the same key again replaces the earlier entry.
	 */
	private final Map<String, Function<Gson, TypeAdapter<?>, RuntimeException>> adapters = new HashMap<>();

	public GsonDiscriminatorTypeAdapterFactory(
			Class<?> baseType,
			Function<JsonObject, String, RuntimeException> discriminatorResolver) {
		this.baseType = baseType;
		this.discriminatorResolver = discriminatorResolver;
	}

	private static TypeAdapter<?> getAdapterFor(Class<?> type, Gson gson) {
		return gson.getAdapter(type);
	}

	@Override
	public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
		// Exact match only: subclasses and parameterized forms of the base type get null, so Gson
		// keeps searching its other factories.
		if (!type.getType().equals(baseType)) {
			return null;
		}

		@SuppressWarnings("unchecked")
		final TypeAdapter<T> result = new TypeAdapter<T>() {
			@Override
			public void write(JsonWriter out, T value) {
				throw new UnsupportedOperationException();
			}

			@Override
			public T read(JsonReader reader) throws IOException {
				// The whole value is buffered as a tree so the resolver can inspect any field
				// before the subtype is known. A JSON value that is not an object, including null,
				// throws IllegalStateException in getAsJsonObject.
				final JsonObject jsonObject = gson.getAdapter(JsonElement.class).read(reader).getAsJsonObject();
				final String typeKey = getTypeKey(jsonObject);
				// A null key, an unregistered key or a missing adapter each yield null instead of
				// an error.
				if (typeKey == null) {
					return null;
				}

				final Function<Gson, TypeAdapter<?>, RuntimeException> getAdapterForType = adapters.get(typeKey);
				if (getAdapterForType == null) {
					return null;
				}

				final TypeAdapter<?> adapter = getAdapterForType.invoke(gson);
				if (adapter == null) {
					return null;
				}

				// fromJsonTree decodes the buffered tree, so the input stream is not read a second
				// time.
				return (T) adapter.fromJsonTree(jsonObject);
			}

			private String getTypeKey(JsonObject object) {
				return discriminatorResolver.invoke(object);
			}
		};
		return result;
	}

    /**
     * Register a new adapter for the given union type, which is keyed with the given unique discriminator.
     *
     * @param discriminator Unique discriminator value to use in the JSON data, to differentiate between
     *                      different union cases.
     */
	public GsonDiscriminatorTypeAdapterFactory registerSubtype(final String discriminator, final Class<?> type) {
		// Captures the class and resolves its adapter only when a matching object is read; returns
		// this so calls can be chained.
		adapters.put(discriminator, gson -> getAdapterFor(type, gson));
		return this;
	}
}
