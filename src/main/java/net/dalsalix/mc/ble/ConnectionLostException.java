/*
 * BleException subtype with an optional message and no cause; no extra state.
 */
package net.dalsalix.mc.ble;

public class ConnectionLostException extends BleException {
    public ConnectionLostException()
    {
        super();
    }

    public ConnectionLostException(String message)
    {
        super(message);
    }
}
