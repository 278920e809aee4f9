/*
 * Exception that holds the URL and numeric code of a failed server contact. The constructor parses
 * the host from the URL once, so getMessage can show only the host and the code.
 */
package net.solmedex;

import java.net.MalformedURLException;
import java.net.URL;

import net.solmedex.sdk.api.exceptions.RemoteException;

/**
 * Thrown to indicate that the client was unable to contact the server
 */
public class ConnectionFailedException extends RemoteException {

    private String url, host;
    private int code;

    public ConnectionFailedException(String url, int code) {
        this.url = url;
        try {
            this.host = new URL(url).getHost();
        } catch (MalformedURLException e) {
            // A URL that java.net.URL cannot parse makes the constructor throw an unchecked
            // exception.
            throw new RuntimeException(e);
        }
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String getMessage() {
        return "failed to contact " + host + " (" + code + ")";
    }
}
