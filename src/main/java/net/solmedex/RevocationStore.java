/*
 * Keeps pending ticket revocations in the encrypted file "name-revocations.json" under path, one
 * record per id, with lookups by id and removal that saves the file at once.
 */
package net.solmedex;

import java.security.Key;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Ticket revocations waiting to go to the trust center: records {"id", "data" (base64)}.
 */
public class RevocationStore extends EncryptedRecordStore<RevocationStore> {

    public RevocationStore(String path, String name, Key key) {
        // Records are keyed by their "id" field, and the folder is created if missing.
        super(path, name, "revocations", "id", key, true);
    }

    public synchronized List<String> getIds() {
        ensureLoaded();
        // A copy, in the order the records were read or added.
        return new ArrayList<>(records.keySet());
    }

    public synchronized String get(String id) {
        ensureLoaded();
        JSONObject record = records.get(id);
        // Null both for an unknown id and for a record without "data".
        return record != null ? record.optString("data", null) : null;
    }

    public synchronized void remove(String id) throws java.io.IOException {
        ensureLoaded();
        records.remove(id);
        // Saves even when the id was absent; if saving fails, the record is already gone from
        // memory.
        save();
    }
}
