package net.dalsalix.mc.model.relay;

/**
 * The mobile's answer to a data frame (JSON): the card's reply, or an error state without data.
 */
public class WebSocketResponseFrame {

    public enum ResponseFrameState {
        Ok,
        TempError,
        PermError
    }

    private final ResponseFrameState state;
    private final byte[] data;

    public WebSocketResponseFrame(byte[] data) {
        this.state = ResponseFrameState.Ok;
        this.data = data;
    }

    public WebSocketResponseFrame(ResponseFrameState state) {
        this.state = state;
        this.data = null;
    }
}
