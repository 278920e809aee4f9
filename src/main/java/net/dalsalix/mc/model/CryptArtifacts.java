package net.dalsalix.mc.model;

import java.util.Date;

/**
 * A mobile key for one lock as the trust service issues it (JSON): the key, the artifacts for the
 * mobile and the server, the lock's revocation list, and validBefore as an ISO-8601 string.
 */
public class CryptArtifacts {

    private String id;
    private String grantId;
    private String lockId;
    private SymmetricKey key;
    private byte[][] mobileArtifacts;
    private byte[][] serverItems;
    private byte[] revocationList;
    private long rclSerialNumber;
    private String validBefore;
    private Date now;

    public String getId() {
        return id;
    }

    public String getGrantId() {
        return grantId;
    }

    public String getLockId() {
        return lockId;
    }

    public SymmetricKey getKey() {
        return key;
    }

    public void setKey(SymmetricKey key) {
        this.key = key;
    }

    public byte[][] getMobileArtifacts() {
        return mobileArtifacts;
    }

    public void setMobileArtifacts(byte[][] mobileArtifacts) {
        this.mobileArtifacts = mobileArtifacts;
    }

    public byte[][] getServerItems() {
        return serverItems;
    }

    public void setServerItems(byte[][] serverItems) {
        this.serverItems = serverItems;
    }

    public byte[] getRevocationList() {
        return revocationList;
    }

    public void setRevocationList(byte[] revocationList) {
        this.revocationList = revocationList;
    }

    public long getRclSerialNumber() {
        return rclSerialNumber;
    }

    public void setRclSerialNumber(long rclSerialNumber) {
        this.rclSerialNumber = rclSerialNumber;
    }

    public String getValidBefore() {
        return validBefore;
    }

    public Date getNow() {
        return now;
    }
}
