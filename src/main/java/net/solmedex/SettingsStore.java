/*
 * Keeps string settings as JSON records keyed by "key", each holding its text under "value". Every
 * operation loads the store first, and every put writes the change back at once.
 */
package net.solmedex;

import java.security.Key;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsStore extends JsonRecordStore<SettingsStore> {

    public SettingsStore(String path, String name, Key key) {
        super(path, name, "settings", "key", key, true);
    }

    public void put(String key, String value) {
        ensureLoaded();
        try {
            // An existing record is reused, so its other fields survive; a new one gets its "key"
            // field set.
            JSONObject entry = records.get(key);
            if (entry == null) {
                entry = new JSONObject();
                entry.put("key", key);
            }
            entry.put("value", value);
            records.put(key, entry);
            persist();
        } catch (Exception e) {
            throw new RuntimeException("failed to set data", e);
        }
    }

    public String get(String key) {
        ensureLoaded();
        try {
            JSONObject entry = records.get(key);
            // An unknown key gives null instead of an exception.
            if (entry == null) {
                return null;
            }
            return entry.getString("value");
        } catch (JSONException e) {
            throw new RuntimeException("failed to set data", e);
        }
    }

    public boolean getBoolean(String key) {
        return ValueUtils.toBoolean(get(key));
    }

}
