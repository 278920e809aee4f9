package protocol;

/**
 * How the mobile reaches a lock.
 */
public enum TransportChannel {
    BLE,
    NFC_HCE,
    NFC_RW
}
