/*
 * A pending notification read from JSON: its type, the lock and mobile key it concerns, and a map
 * of extra properties, all exposed through read-only getters.
 */
package net.dalsalix.mc.model;

import java.util.Map;

/**
 * A pending notification of a mobile on the trust service (JSON).
 */
public class Notification {

    public enum NotificationType {
        DeleteKey,
        RenewKey,
        UpdateRcl,
        UpdatePushRecords
    }

    private String id;
    private NotificationType notificationType;
    private String lockId;
    private String mobileKeyId;
    /**
     * The values are untyped Objects, so callers must cast each entry to the type they expect.
     */
    private Map<String, Object> props;

    public String getId() {
        return id;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public String getLockId() {
        return lockId;
    }

    public String getMobileKeyId() {
        return mobileKeyId;
    }

    public Map<String, Object> getProps() {
        return props;
    }
}
