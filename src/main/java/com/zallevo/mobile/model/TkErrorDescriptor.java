package com.zallevo.mobile.model;

/**
 * An error as the lock SDK's servers describe it (read from JSON by Gson with these field names),
 * or as the REST and relay clients build it from a failed call.
 */
public class TkErrorDescriptor {

    private String errorCode;
    private String errorMessage;
    private String errorDetails;

    public TkErrorDescriptor(String errorCode, String errorMessage, String errorDetails) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetails = errorDetails;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
