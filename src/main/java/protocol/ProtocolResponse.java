package protocol;

import app.model.ProtocolMessage;

/**
 * A lock's response to one command: its code (1 = ok), the payload (a LockState or a
 * ReadDispatcher.Payload) and the content a command step reads (ResponseData, a
 * ResponseEnvelope.Body or a ValueReader.Result).
 */
public class ProtocolResponse extends ProtocolMessage {

    private final int code;
    private final Object payload;
    private final Object content;

    public ProtocolResponse(int code, Object payload, Object content) {
        this.code = code;
        this.payload = payload;
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public Object getPayload() {
        return payload;
    }

    public Object getContent() {
        return content;
    }
}
