package net.dalsalix.mc.tlcp;

/**
 * An error of the lock protocol, with its numeric code (27: unknown format version, 28: I/O).
 */
public class ProtocolException extends Exception {

    private final int code;

    public ProtocolException(final int code) {
        this(code, "Protocol error " + code);
    }

    public ProtocolException(final int code, final String message) {
        super(message);
        this.code = code;
    }

    public ProtocolException(final int code, final Throwable cause) {
        super("Protocol error " + code, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
