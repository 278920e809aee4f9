/*
 * Wraps HttpClient for calls that answer with JSON: it always asks for application/json, takes
 * Basic credentials and an optional body, then runs the request and parses the answer. A set body
 * makes the request a POST; otherwise it is a GET.
 */
package net.solmedex;

import net.solmedex.sdk.api.exceptions.ConnectException;
import net.solmedex.sdk.api.exceptions.ConnectionIOException;
import net.solmedex.sdk.api.exceptions.ConnectionTimeoutException;
import net.solmedex.sdk.api.exceptions.TimeDriftException;
import net.solmedex.sdk.metrics.AndroidSdkMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A POST whose answer is a JSON object, with Basic credentials.
 */
public class RestRequest {
    private final HttpClient client;
    private byte[] body;
    private String contentType;

    private RestRequest(ConnectionContext context, AndroidSdkMetrics metrics) {
        // The Accept header is fixed once for every request made through this object.
        this.client = HttpClient.create(context, metrics).accept("application/json");
    }

    public static RestRequest create(ConnectionContext context, AndroidSdkMetrics metrics) {
        return new RestRequest(context, metrics);
    }

    public static String resolveHost(String host, SettingsStore settings) {
        return HttpClient.buildHostUrl(host, settings);
    }

    public RestRequest url(String url) {
        client.url(url);
        return this;
    }

    public RestRequest basicAuth(String user, String password) {
        // E.g. user "a" with a null password sends the credentials "a:".
        client.basicAuth(user + ":" + (password != null ? password : ""));
        return this;
    }

    public RestRequest body(byte[] body, String contentType) {
        this.body = body;
        this.contentType = contentType;
        return this;
    }

    public JSONObject execute() throws ConnectException, ConnectionIOException, ConnectionTimeoutException,
            TimeDriftException, ConnectionFailedException, JSONException {
        // POST when body has been set, GET otherwise; HTTP errors and clock drift come through
        // from HttpClient.
        DataPacket response = body != null ? client.post(body, contentType) : client.execute();
        return response.toJson();
    }
}
