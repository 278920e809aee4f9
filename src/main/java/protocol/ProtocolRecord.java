package protocol;

import app.model.AttributeType;
import app.model.ProtocolMessage;

/**
 * A record the lock hands to the mobile for the trust service (a notification or pass-through
 * record): its type and payload.
 */
public class ProtocolRecord extends ProtocolMessage {

    private final AttributeType type;
    private final byte[] payload;

    public ProtocolRecord(AttributeType type, byte[] payload) {
        this.type = type;
        this.payload = payload;
    }

    public AttributeType getType() {
        return type;
    }

    public byte[] getPayload() {
        return payload;
    }
}
