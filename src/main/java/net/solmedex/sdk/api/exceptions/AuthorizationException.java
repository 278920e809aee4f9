package net.solmedex.sdk.api.exceptions;

import net.solmedex.sdk.api.response.AuthorizationStatus;

/**
 * The ticket for a command was refused, by the SDK or by the secured object.
 */
public class AuthorizationException extends Exception {
    private final AuthorizationStatus status;

    public AuthorizationException(AuthorizationStatus status) {
        super("authorization failed: " + status);
        this.status = status;
    }

    public AuthorizationStatus getStatus() {
        return status;
    }
}
