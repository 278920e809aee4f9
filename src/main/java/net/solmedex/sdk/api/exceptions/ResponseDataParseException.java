package net.solmedex.sdk.api.exceptions;

/**
 * The data of a command response could not be decoded.
 */
public class ResponseDataParseException extends Exception {
    public ResponseDataParseException(String message) {
        super(message);
    }
}
