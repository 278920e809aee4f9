/*
 * The constructor sets all four values, but only the id has a getter, so the other three reach
 * callers only through the JSON form.
 */
package net.dalsalix.mc.model;

/**
 * A user's registered mobile device (JSON).
 */
public class Mobile {

    private String id;
    private String deviceId;
    private String name;
    private String cloudMessagingToken;

    public Mobile(String id, String deviceId, String name, String cloudMessagingToken) {
        this.id = id;
        this.deviceId = deviceId;
        this.name = name;
        this.cloudMessagingToken = cloudMessagingToken;
    }

    public String getId() {
        return id;
    }
}
