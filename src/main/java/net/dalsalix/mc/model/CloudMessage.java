package net.dalsalix.mc.model;

/**
 * A message from the cloud messaging source: what happened on the trust service.
 */
public class CloudMessage {

    public enum CloudMessageEventType {
        NotificationAvailable
    }

    private CloudMessageEventType eventType;

    public CloudMessage(CloudMessageEventType eventType) {
        this.eventType = eventType;
    }

    public CloudMessageEventType getEventType() {
        return eventType;
    }
}
