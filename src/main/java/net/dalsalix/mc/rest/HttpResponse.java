/*
 * Holds the status code and raw body bytes of one HTTP exchange; the body is null when no stream
 * was returned.
 */
package net.dalsalix.mc.rest;

public class HttpResponse {

    private final int statusCode;
    private final byte[] body;

    public HttpResponse(int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public byte[] getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
