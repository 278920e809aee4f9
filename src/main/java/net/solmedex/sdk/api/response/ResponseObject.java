package net.solmedex.sdk.api.response;

/**
 * Marker for the decoded data of a command response.
 */
public interface ResponseObject {
}
