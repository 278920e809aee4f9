/*
 * Checked exception that carries only an integer code, read back through getCode.
 */
package net.solmedex;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ErrorCodeException extends Exception {
    private int code;

    public ErrorCodeException(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
