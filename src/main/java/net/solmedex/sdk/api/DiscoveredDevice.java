/*
 * Holds one scan sighting of a secured object. Because only the id takes part in equality and
 * hashing, sightings of one object with different rssi values collapse to one entry in a set or
 * map.
 */
package net.solmedex.sdk.api;

/**
 * A secured object seen by an onTouch scan. Equal by secured object id.
 */
public class DiscoveredDevice {
    private final String securedObjectId;
    private final int rssi;
    /**
     * Whether the sighting came from an onTouch scan; it plays no part in equality.
     */
    private final boolean onTouch;

    public DiscoveredDevice(String securedObjectId, int rssi, boolean onTouch) {
        this.securedObjectId = securedObjectId;
        this.rssi = rssi;
        this.onTouch = onTouch;
    }

    public String getSecuredObjectId() {
        return securedObjectId;
    }

    public int getRssi() {
        return rssi;
    }

    public boolean isOnTouch() {
        return onTouch;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DiscoveredDevice && securedObjectId.equals(((DiscoveredDevice) o).securedObjectId);
    }

    @Override
    public int hashCode() {
        return securedObjectId.hashCode();
    }
}
