/*
 * BleException subtype with only a no-argument constructor and no state.
 */
package net.dalsalix.mc.ble;

public class UnlikelyBleCommunicationException extends BleException {
    public UnlikelyBleCommunicationException() {
        super();
    }
}
