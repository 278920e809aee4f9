package net.dalsalix.mc.rest;

/**
 * One HTTP header (name and value) of a RestRequest, sent with a REST call or the WebSocket
 * opening handshake.
 */
public class RequestHeader {

    private final String name;
    private final String value;

    public RequestHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
