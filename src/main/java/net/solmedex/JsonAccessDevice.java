/*
 * Reads an access device's id, name and description from the JSON text it is built from; absent
 * keys give empty strings.
 */
package net.solmedex;

import net.solmedex.sdk.api.access.AccessDevice;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonAccessDevice extends JSONObject implements AccessDevice {

    public JsonAccessDevice(String json) throws JSONException {
        super(json);
    }

    /**
     * optString returns "" rather than throwing when "id" is absent.
     */
    public String getRawId() {
        return optString("id");
    }

    @Override
    public String getDescription() {
        return optString("description");
    }

    @Override
    public String getName() {
        return optString("name");
    }

}
