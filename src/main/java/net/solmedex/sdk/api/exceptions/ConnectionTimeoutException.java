package net.solmedex.sdk.api.exceptions;

/**
 * The other side did not answer in time.
 */
public class ConnectionTimeoutException extends RemoteException {
    public ConnectionTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
