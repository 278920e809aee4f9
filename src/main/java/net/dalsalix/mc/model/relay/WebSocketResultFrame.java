package net.dalsalix.mc.model.relay;

import com.google.gson.JsonElement;

/**
 * The relay frame that ends an exchange (JSON): the result code ("Ok" on success), the result and
 * its type name ("TkErrorDescriptor" when the result describes an error).
 */
public class WebSocketResultFrame extends WebSocketRequestFrame {

    private String resultCode;
    private JsonElement result;
    private String resultType;

    public String getResultCode() {
        return resultCode;
    }

    public JsonElement getResult() {
        return result;
    }

    public String getResultType() {
        return resultType;
    }
}
