/*
 * Unchecked exception that only wraps another throwable as its cause.
 */
package net.solmedex;

@SuppressWarnings({"WeakerAccess", "unused"})
public class SdkRuntimeException extends RuntimeException {

    public SdkRuntimeException(Throwable cause) {
        super(cause);
    }
}
