package net.solmedex;

import java.io.IOException;
import java.security.Key;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tickets from the trust center, keyed by "id". Each grants one command on a secured object
 * within [validFrom, validTo] (epoch milliseconds).
 */
public class TicketStore extends EncryptedRecordStore<TicketStore> {

    public TicketStore(String path, String name, Key key) {
        super(path, name, "tickets", "id", key, true);
    }

    /**
     * Replaces all tickets with the given ones and saves them.
     */
    public synchronized void update(JSONArray tickets) throws IOException, JSONException {
        records.clear();
        for (int i = 0; i < tickets.length(); i++) {
            JSONObject ticket = tickets.getJSONObject(i);
            records.put(ticket.getString("id"), ticket);
        }
        save();
    }

    public synchronized List<JSONObject> getTickets() {
        ensureLoaded();
        return new ArrayList<>(records.values());
    }

    /**
     * The ticket for this command on this secured object, or null.
     */
    public synchronized JSONObject find(String securedObjectId, String commandId) {
        for (JSONObject ticket : getTickets()) {
            if (securedObjectId.equals(ticket.optString("securedObjectId"))
                    && commandId.equals(ticket.optString("command"))) {
                return ticket;
            }
        }
        return null;
    }
}
