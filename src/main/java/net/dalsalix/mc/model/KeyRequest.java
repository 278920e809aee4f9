package net.dalsalix.mc.model;

/**
 * The body of a key request (JSON): the lock, the lock's revocation-list high watermark and the
 * key that the new one replaces.
 */
public class KeyRequest {

    public static class ReplacementInfo {

        private final String id;

        public ReplacementInfo(String id) {
            this.id = id;
        }
    }

    private final String physicalLockId;
    private final Long rclSerialNoHighWatermark;
    private final ReplacementInfo replacing;

    public KeyRequest(String physicalLockId, Long rclSerialNoHighWatermark, ReplacementInfo replacing) {
        this.physicalLockId = physicalLockId;
        this.rclSerialNoHighWatermark = rclSerialNoHighWatermark;
        this.replacing = replacing;
    }
}
