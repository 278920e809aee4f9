package net.solmedex.sdk.api.exceptions;

import java.io.IOException;

/**
 * A failure in talking to a server or a secured object.
 */
public class RemoteException extends IOException {
    public RemoteException() {
    }

    public RemoteException(String message) {
        super(message);
    }

    public RemoteException(Throwable cause) {
        super(cause);
    }

    public RemoteException(String message, Throwable cause) {
        super(message, cause);
    }
}
