package protocol;

import app.model.TypedMessage;

/**
 * A lock command, written by CommandCodec as a typed message: type 1 runs a command (subtype 1
 * triggers the lock, subtype 2 answers the lock's response data), type 2 reads the public state,
 * type 3 reads the lock's pending records.
 */
public class ProtocolKey extends TypedMessage {

    private final Boolean requiredMode;
    private final boolean followUpEnabled;

    public ProtocolKey(int type, int subtype, byte[] data, Boolean requiredMode, boolean followUpEnabled) {
        super(type, subtype, data);
        this.requiredMode = requiredMode;
        this.followUpEnabled = followUpEnabled;
    }

    /** True when the command needs the single-user mode, false for multi-user, null for either. */
    public Boolean getRequiredMode() {
        return requiredMode;
    }

    /** Whether response data from the lock is answered with a follow-up command. */
    public boolean isFollowUpEnabled() {
        return followUpEnabled;
    }
}
