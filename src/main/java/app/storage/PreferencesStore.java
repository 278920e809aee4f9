/*
 * Keeps JSON-serialized values as plain strings in SharedPreferences, one file per context, and
 * uses the caller's key as the entry name unchanged. Gson from GsonUtils converts values on write
 * and read.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dalsalix.mc.rest.GsonUtils;

/**
 * An implementation of the {@link KeyValueStore} interface, which internally uses
 * {@link android.content.SharedPreferences} as storage.
 *
 * @param <T> The type of object to store.
 */
public class PreferencesStore<T> implements KeyValueStore<T> {
    private final String prefix;
    private final Context context;
    private final Class<T> valueType;

    /**
     * Initializes a new instance of the {@link PreferencesStore} class.
     */
    public PreferencesStore(Context context, String prefix, Class<T> valueType) {
        this.prefix = prefix;
        this.context = context;
        this.valueType = valueType;
    }

    /**
     * Null stays null; otherwise Gson parses the JSON into valueType.
     */
    private T parseValue(Gson gson, String json) {
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, valueType);
    }

    private String prefsName(String context) {
        // Prefix "config" with context "a b" gives "config-a%20b"; Uri.encode also turns '/' into
        // %2F, so a context cannot add a path separator.
        return prefix + "-" + Uri.encode(context);
    }

    private SharedPreferences getPrefs(String context) {
        String prefsName = prefsName(context);
        return this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * @see
     * {@link KeyValueStore#listAll(String)}
     */
    @Override
    public List<T> listAll(String context) {
        Gson gson = GsonUtils.getDefaultGson();
        SharedPreferences prefs = getPrefs(context);
        Map<String, ?> map = prefs.getAll();

        List<T> result = new ArrayList<>(map.size());
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            // Each value is cast to String because put writes only strings; an entry of another
            // type in this file would throw ClassCastException.
            T value = parseValue(gson, (String)entry.getValue());
            result.add(value);
        }
        return result;
    }

    /**
     * @see
     * {@link KeyValueStore#trim(int)}
     */
    @Override
    public void trim(int newKeysRequired) {
    }

    /**
     * @see
     * {@link KeyValueStore#getKeys(String)}
     */
    @Override
    public Set<String> getKeys(String context) {
        SharedPreferences prefs = getPrefs(context);
        Map<String, ?> map = prefs.getAll();

        // Copying into a new HashSet lets the caller change the result without touching the map
        // from getAll.
        return new HashSet<String>(map.keySet());
    }

    /**
     * @see
     * {@link KeyValueStore#put(String, String, Object)}
     */
    @Override
    public void put(String context, String key, T value) {
        String serializedValue;
        serializedValue = GsonUtils.getDefaultGson().toJson(value);

        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, serializedValue);
        editor.commit(); // Writes synchronously.
    }

    /**
     * @see
     * {@link KeyValueStore#get(String, String)}
     */
    @Override
    public T get(String context, String key) {
        Gson gson = GsonUtils.getDefaultGson();
        SharedPreferences prefs = getPrefs(context);
        // A missing key returns null before parsing; a stored JSON "null" also parses to null.
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        return parseValue(gson, json);
    }

    /**
     * @see
     * {@link KeyValueStore#clearAll(String)}
     */
    @Override
    public void clearAll(String context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // Clears this context's file only.
        editor.clear();
        editor.commit();
    }

    /**
     * @see
     * {@link KeyValueStore#remove(String, String)}
     */
    @Override
    public void remove(String context, String key) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.remove(key);
        editor.commit();
    }
}
