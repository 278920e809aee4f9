package net.dalsalix.mc.model;

import java.util.Date;

/**
 * A pass-through record from a lock, forwarded to the trust service (JSON).
 */
public class TtcpPackage {

    private final String deviceId;
    private final Date received;
    private final String type;
    private final byte[] payload;

    public TtcpPackage(String deviceId, Date received, String type, byte[] payload) {
        this.deviceId = deviceId;
        this.received = received;
        this.type = type;
        this.payload = payload;
    }
}
