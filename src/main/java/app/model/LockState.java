/*
 * Holds a lock's reported state in final fields set once by the constructors. The shorter
 * constructor delegates to the full one with defaults for mode, type, binding and revocation
 * serial. Several getters are aliases for each other: getBytes and getLockRef return the same
 * array, getStatus and getLockTime the same Timestamp, and getProtocolVersion and getVersion the
 * same number.
 */
package app.model;

import java.util.List;

/**
 * What a lock reports about itself (KeyDetailsCodec).
 */
public class LockState {

    private final byte[] bytes;
    private final int protocolVersion;
    private final int firmwareVersionSub;
    private final int internalVersion;
    private final Timestamp status;
    /**
     * Boxed fields such as this one may be null, while the primitive ones fall back to zero or
     * false when the shorter constructor is used.
     */
    private final Boolean statusRetriable;
    private final Long timeoutSec;
    private final List<StatusItem> statusItems;
    private final Integer revision;
    private final String product;
    private final Long releaseDate;
    private final String vendor;
    private final String copyright;
    private final String serial;
    private final String mac;
    private final int mode;
    private final int type;
    private final boolean bound;
    private final Long lastRclSerialNumber;

    public LockState(byte[] bytes, int protocolVersion, int firmwareVersionSub, int internalVersion, Timestamp status,
                     Boolean statusRetriable, Long timeoutSec, List<StatusItem> statusItems, Integer revision, String product,
                     Long releaseDate, String vendor, String copyright, String serial, String mac) {
        // Mode and type default to 0 rather than the 1 that marks single-user or virtual, the lock
        // is unbound, and the null serial stands for no processed revocation list.
        this(bytes, protocolVersion, firmwareVersionSub, internalVersion, status, statusRetriable, timeoutSec, statusItems,
                revision, product, releaseDate, vendor, copyright, serial, mac, 0, 0, false, null);
    }

    /**
     * With the lock's mode (1 = single-user), type (1 = virtual), binding and the serial number of
     * the last revocation list it processed (null when none).
     */
    public LockState(byte[] bytes, int protocolVersion, int firmwareVersionSub, int internalVersion, Timestamp status,
                     Boolean statusRetriable, Long timeoutSec, List<StatusItem> statusItems, Integer revision, String product,
                     Long releaseDate, String vendor, String copyright, String serial, String mac,
                     int mode, int type, boolean bound, Long lastRclSerialNumber) {
        this.bytes = bytes;
        this.protocolVersion = protocolVersion;
        this.firmwareVersionSub = firmwareVersionSub;
        this.internalVersion = internalVersion;
        this.status = status;
        this.statusRetriable = statusRetriable;
        this.timeoutSec = timeoutSec;
        // The list is stored as passed, not copied, so a caller that changes it afterwards changes
        // this state too.
        this.statusItems = statusItems;
        this.revision = revision;
        this.product = product;
        this.releaseDate = releaseDate;
        this.vendor = vendor;
        this.copyright = copyright;
        this.serial = serial;
        this.mac = mac;
        this.mode = mode;
        this.type = type;
        this.bound = bound;
        this.lastRclSerialNumber = lastRclSerialNumber;
    }

    /** The lock's id. */
    public byte[] getBytes() {
        // This returns the stored array itself, so writing into it also alters what getLockRef
        // returns.
        return bytes;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    /** The lock's time. */
    public Timestamp getStatus() {
        return status;
    }

    /** The lock's clock, the same as getStatus(). */
    public Timestamp getLockTime() {
        return status;
    }

    /** The same as getProtocolVersion(). */
    public int getVersion() {
        return protocolVersion;
    }

    /** The physical lock id, which the state record carries as its bytes. */
    public byte[] getLockRef() {
        return bytes;
    }

    public int getMode() {
        return mode;
    }

    public int getType() {
        return type;
    }

    public boolean isBound() {
        return bound;
    }

    public Long getLastRclSerialNumber() {
        return lastRclSerialNumber;
    }

    /**
     * This returns the stored list, which may be null, exactly as the constructor received it.
     */
    public List<StatusItem> getStatusItems() {
        return statusItems;
    }

    public String getVendor() {
        return vendor;
    }

    public String getSerial() {
        return serial;
    }
}
