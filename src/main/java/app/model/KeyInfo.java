/*
 * Holds one key's mode, index, flag, local key and serial number, all set once in the constructor
 * and read back through getters.
 */
package app.model;

/**
 * A key stored in a lock.
 */
public class KeyInfo {

    /**
     * OwnerMode and Unauthenticated are the only modes; the constructor checks nothing, so getMode
     * can still return null.
     */
    public enum Mode { OwnerMode, Unauthenticated }

    private final Mode mode;
    private final int keyIndex;
    private final boolean flagged;
    private final String localKey;
    private final String serialNumber;

    public KeyInfo(final Mode mode, final int keyIndex, final boolean flagged, final String localKey, final String serialNumber) {
        this.mode = mode;
        this.keyIndex = keyIndex;
        this.flagged = flagged;
        this.localKey = localKey;
        this.serialNumber = serialNumber;
    }

    public Mode getMode() {
        return mode;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public String getLocalKey() {
        return localKey;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
