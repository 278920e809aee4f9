/*
 * The id, name and description that access-control devices expose.
 */
package net.solmedex.sdk.api.access;

public interface AccessDevice {
    String getId();

    String getName();

    String getDescription();
}
