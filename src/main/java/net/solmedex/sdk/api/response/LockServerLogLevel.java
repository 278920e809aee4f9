package net.solmedex.sdk.api.response;

/**
 * The raw value is the ordinal.
 */
public enum LockServerLogLevel implements ResponseObject {
    OFF, ERROR, WARN, INFO, DEBUG
}
