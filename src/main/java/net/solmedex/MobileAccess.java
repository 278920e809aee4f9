/*
 * Presents a JSON access-device record as a mobile access entry whose id is read from the record's
 * externalId field.
 */
package net.solmedex;

import net.solmedex.sdk.api.access.AccessMobile;

import org.json.JSONException;

public class MobileAccess extends JsonAccessDevice implements AccessMobile {
    private static final Logger LOG = LoggerFactory.getLogger(MobileAccess.class);

    public MobileAccess(String json) throws JSONException {
        super(json);
    }

    @Override
    public String getId() {
        return optString("externalId");
    }

    @Override
    public String toString() {
        // The superclass form appears only with logging enabled; otherwise only the id is shown.
        if (LOG.isEnabled()) {
            return super.toString();
        }
        else {
            return "AccessMobile {id=" + getId() + "}";
        }
    }
}
