package net.dalsalix.mc.model;

/**
 * A lock as the trust service describes it (JSON): its physical id (Base64) and its type.
 */
public class Lock {

    private String physicalLockId;
    private LockType lockType;

    public String getPhysicalLockId() {
        return physicalLockId;
    }

    public LockType getLockType() {
        return lockType;
    }
}
