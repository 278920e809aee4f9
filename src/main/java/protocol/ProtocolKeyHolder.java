package protocol;

/**
 * The command that reads a lock's public state; the lock answers with its state record.
 */
public class ProtocolKeyHolder extends ProtocolKey {

    public ProtocolKeyHolder(Boolean requiredMode) {
        super(2, 1, null, requiredMode, false);
    }
}
