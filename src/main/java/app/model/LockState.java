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

    public LockState(byte[] bytes, int protocolVersion, int firmwareVersionSub, int internalVersion, Timestamp status,
                     Boolean statusRetriable, Long timeoutSec, List<StatusItem> statusItems, Integer revision, String product,
                     Long releaseDate, String vendor, String copyright, String serial, String mac) {
        this.bytes = bytes;
        this.protocolVersion = protocolVersion;
        this.firmwareVersionSub = firmwareVersionSub;
        this.internalVersion = internalVersion;
        this.status = status;
        this.statusRetriable = statusRetriable;
        this.timeoutSec = timeoutSec;
        this.statusItems = statusItems;
        this.revision = revision;
        this.product = product;
        this.releaseDate = releaseDate;
        this.vendor = vendor;
        this.copyright = copyright;
        this.serial = serial;
        this.mac = mac;
    }

    /** The lock's id. */
    public byte[] getBytes() {
        return bytes;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    /** The lock's time. */
    public Timestamp getStatus() {
        return status;
    }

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
