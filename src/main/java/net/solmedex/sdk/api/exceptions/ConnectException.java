package net.solmedex.sdk.api.exceptions;

/**
 * A connection to a server or a secured object could not be opened.
 */
public class ConnectException extends RemoteException {
    public ConnectException(Throwable cause) {
        super(cause);
    }

    public ConnectException(String message) {
        super(message);
    }

    public ConnectException(String message, Throwable cause) {
        super(message, cause);
    }
}
