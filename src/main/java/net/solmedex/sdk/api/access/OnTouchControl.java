/*
 * Starts onTouch handling with a callback class and an optional configuration, stops it, and
 * reports whether it runs and over which channel type.
 */
package net.solmedex.sdk.api.access;

import net.solmedex.sdk.api.exceptions.MissingOnTouchRequirementException;
import net.solmedex.sdk.api.ontouch.OnTouchConfiguration;

public interface OnTouchControl {
    void start(Class<? extends AccessOnTouchCallback> callback) throws MissingOnTouchRequirementException;

    void start(Class<? extends AccessOnTouchCallback> callback, OnTouchConfiguration configuration)
            throws MissingOnTouchRequirementException;

    void stop();

    boolean isStarted();

    OnTouchConfiguration.OnTouchChannel getChannelType();
}
