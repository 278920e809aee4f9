package net.solmedex;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a BlueID SDK data packet
 */
public class DataPacket {

    /**
     * Stays 0 until setCode is called.
     */
    private int code;
    private byte[] body;
    /**
     * Boxed Long, so it is null until setTimestamp is called.
     */
    private Long timestamp;

    /**
     * Creates a {@link org.json.JSONObject} from the body content.
     *
     * @see org.json.JSONObject
     * @throws JSONException If the body is not a proper JSON representation.
     */
    public JSONObject toJson() throws JSONException {
        // The whole body is parsed as UTF-8 text; any body that is not a JSON object throws
        // JSONException.
        return new JSONObject(getBodyText());
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the BlueID SDK packet type
     */
    public int getCode() {
        return code;
    }

    /**
     * Returns a new String constructed from the body bytes given by the packet. The {@link StandardCharsets#UTF_8
     * UTF-8} charset is used for the translation.
     *
     * @see String#String(byte[], java.nio.charset.Charset)
     */
    public String getBodyText() {
        // Invalid UTF-8 bytes are replaced rather than rejected.
        return new String(body, StandardCharsets.UTF_8);
    }
}
