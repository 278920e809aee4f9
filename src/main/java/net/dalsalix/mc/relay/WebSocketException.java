package net.dalsalix.mc.relay;

import net.dalsalix.mc.model.ValidityError;

public class WebSocketException extends Exception {
    private final ValidityError validityError;

    public WebSocketException(ValidityError validityError, String message) {
        super(message);
        this.validityError = validityError;
    }
}
