package net.solmedex.sdk.api.access;

/**
 * This mobile device as the access-control backend knows it.
 */
public interface AccessMobile extends AccessDevice {
}
