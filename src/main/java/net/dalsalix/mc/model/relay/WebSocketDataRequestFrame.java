package net.dalsalix.mc.model.relay;

/**
 * A relay frame from the server that carries bytes for the card (JSON, data as Base64).
 */
public class WebSocketDataRequestFrame extends WebSocketRequestFrame {

    private byte[] data;

    public byte[] getData() {
        return data;
    }
}
