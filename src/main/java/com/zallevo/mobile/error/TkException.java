package com.zallevo.mobile.error;

import com.zallevo.mobile.model.TkErrorDescriptor;

/**
 * The message and error code come only from the descriptor. Without one, both are null.
 */
public class TkException extends RuntimeException {
    /**
     * Creates an instance of {@code TkException} without an detail message
     */
    public TkException(){}

    /**
     * Creates an instance of {@code TkException} with the given {@code TkErrorDescriptor}
     *
     * @param errorDescriptor The corresponding -{@link TkErrorDescriptor} of this {@code TkException}.
     */
    public TkException(TkErrorDescriptor errorDescriptor) {
        // No message is passed to the superclass, because getMessage reads it from the descriptor.
        super();
        mErrorDescriptor =  errorDescriptor;
    }

    /**
     * Creates an instance of {@code TkException} with the given error message
     *
     * @param errorMessage The corresponding error message of this {@code TkException}.
     */
    public TkException(String errorMessage) {
        // Wraps the message in a descriptor whose other two arguments are null.
        this(new TkErrorDescriptor(errorMessage, null, null));
    }

    /**
     * Returns the error code of this {@code TkException}.
     *
     * @return the error code
     *
     * @see TkErrorDescriptor
     */
    public String getErrorCode() {
        return (mErrorDescriptor != null) ? mErrorDescriptor.getErrorCode() : null;
    }

    /**
     * Returns the error message of this {@code TkException}.
     *
     * @return the error message
     *
     * @see TkErrorDescriptor
     */
    @Override
    public String getMessage() {
        return (mErrorDescriptor == null) ? null : mErrorDescriptor.getErrorMessage();
    }

    private TkErrorDescriptor mErrorDescriptor;
}
