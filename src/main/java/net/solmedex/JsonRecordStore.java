package net.solmedex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON records kept in one file, "path/name-type.json", keyed by the value of keyField. Loaded
 * once on first use.
 */
public class JsonRecordStore<T> {
    private static final Logger LOG = LoggerFactory.getLogger(JsonRecordStore.class);

    protected final Map<String, JSONObject> records = new LinkedHashMap<>();
    protected final Key key;
    private final File file;
    private final String keyField;
    private boolean loaded;

    /**
     * With createPath, a missing folder is created on the first save.
     */
    public JsonRecordStore(String path, String name, String type, String keyField, Key key, boolean createPath) {
        this.file = new File(path, name + "-" + type + ".json");
        this.keyField = keyField;
        this.key = key;
        if (createPath) {
            file.getParentFile().mkdirs();
        }
    }

    protected byte[] encode(byte[] plain) throws IOException {
        return plain;
    }

    protected byte[] decode(byte[] stored) throws IOException {
        return stored;
    }

    protected synchronized void ensureLoaded() {
        if (!loaded) {
            restore();
        }
    }

    /**
     * Reads the file again; a missing or unreadable file leaves the store empty.
     */
    public synchronized void restore() {
        records.clear();
        clearCache();
        loaded = true;
        if (!file.exists()) {
            return;
        }
        try {
            JSONArray array = new JSONArray(new String(decode(FileUtils.readBytes(file)), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject record = array.getJSONObject(i);
                records.put(record.getString(keyField), record);
            }
        } catch (Exception e) {
            LOG.error("failed to read " + file, e);
            records.clear();
        }
    }

    public synchronized void save() throws IOException {
        JSONArray array = new JSONArray();
        for (JSONObject record : records.values()) {
            array.put(record);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(encode(array.toString().getBytes(StandardCharsets.UTF_8)));
        }
        loaded = true;
    }

    protected void persist() throws IOException {
        save();
    }

    /**
     * Empties the store and deletes its file.
     */
    public synchronized void delete() {
        records.clear();
        clearCache();
        file.delete();
        loaded = true;
    }

    /**
     * Subclasses drop what they built from the records.
     */
    protected void clearCache() {
    }

}
