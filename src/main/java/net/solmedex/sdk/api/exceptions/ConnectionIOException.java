package net.solmedex.sdk.api.exceptions;

/**
 * An open connection failed while reading or writing, or answered with unexpected content.
 */
public class ConnectionIOException extends RemoteException {
    public ConnectionIOException(String message) {
        super(message);
    }

    public ConnectionIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
