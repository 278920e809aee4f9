/*
 * Checked exception carrying an error case resolved once, at construction, from a numeric code;
 * unknown codes become UNKNOWN_RESPONSE.
 */
package net.solmedex.sdk.api.exceptions;

public class SecuredObjectCommandException extends Exception {

    private SecuredObjectCommandExceptionCase errorCase;

    public SecuredObjectCommandException(int errorCode) {
        this.errorCase = SecuredObjectCommandExceptionCase.of(errorCode);
    }

    public SecuredObjectCommandExceptionCase getErrorCase() {
        return errorCase;
    }
}
