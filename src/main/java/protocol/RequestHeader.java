package protocol;

/**
 * The follow-up command that hands the lock's response data back to it, with the time the
 * lock may take for it.
 */
public class RequestHeader extends ProtocolKey {

    private final int timeoutMillis;

    public RequestHeader(Boolean requiredMode, byte[] responseData, int timeoutMillis) {
        super(1, 2, responseData, requiredMode, true);
        this.timeoutMillis = timeoutMillis;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }
}
