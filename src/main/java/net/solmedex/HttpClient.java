/*
 * Sends one GET or POST built up with the chained setters, then returns the status, server time
 * and body as a DataPacket. Before sending it refreshes an expired bearer token; a bearer token
 * wins over Basic credentials. Connect and read timeouts come from the shared ConnectionContext.
 * The server's Date header is checked against this device's clock before the status code, and
 * low-level failures become the SDK's connection exceptions, with the connection closed on every
 * path.
 */
package net.solmedex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;

import net.solmedex.sdk.api.exceptions.ConnectException;
import net.solmedex.sdk.api.exceptions.ConnectionIOException;
import net.solmedex.sdk.api.exceptions.ConnectionTimeoutException;
import net.solmedex.sdk.api.exceptions.TimeDriftException;
import net.solmedex.sdk.metrics.AndroidSdkMetrics;

import org.json.JSONException;

/**
 * One HTTP request to the trust center or the access-control API. A status other than 2xx throws
 * ConnectionFailedException with the code; a server clock more than MAX_DRIFT_MINUTES away from
 * this device's clock throws TimeDriftException.
 */
public class HttpClient {
    /**
     * Compared with the gap in whole minutes, truncated, so a gap of 10 min 59 s still passes.
     */
    static final int MAX_DRIFT_MINUTES = 10;

    private final ConnectionContext context;
    private final AndroidSdkMetrics metrics;
    /**
     * The setters fill these fields, so one instance describes one request.
     */
    private String url;
    private String accept;
    private AuthResponse auth;
    private String basicAuth;

    private HttpClient(ConnectionContext context, AndroidSdkMetrics metrics) {
        this.context = context;
        this.metrics = metrics;
    }

    public static HttpClient create(ConnectionContext context, AndroidSdkMetrics metrics) {
        return new HttpClient(context, metrics);
    }

    /**
     * A host without a scheme gets "https://"; "http://" stays only while SdkProperty ALLOW_HTTP is
     * set, otherwise it becomes "https://".
     */
    public static String buildHostUrl(String host, SettingsStore settings) {
        if (host == null) {
            throw new IllegalStateException("no host set, initialize the device first");
        }
        String url = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
        if (url.startsWith("http://")) {
            return SdkProperty.ALLOW_HTTP.getBoolean() ? url : "https://" + url.substring("http://".length());
        }
        return url.startsWith("https://") ? url : "https://" + url;
    }

    public HttpClient url(String url) {
        this.url = url;
        return this;
    }

    public HttpClient accept(String accept) {
        this.accept = accept;
        return this;
    }

    public HttpClient auth(AuthResponse auth) {
        this.auth = auth;
        return this;
    }

    /**
     * Takes "user:password" as given; Base64 encoding happens at send time.
     */
    HttpClient basicAuth(String credentials) {
        this.basicAuth = credentials;
        return this;
    }

    public DataPacket execute() throws ConnectException, ConnectionIOException, ConnectionTimeoutException,
            TimeDriftException, ConnectionFailedException, JSONException {
        return send("GET", null, null);
    }

    public DataPacket post(byte[] body, String contentType) throws ConnectException, ConnectionIOException,
            ConnectionTimeoutException, TimeDriftException, ConnectionFailedException, JSONException {
        return send("POST", body, contentType);
    }

    private DataPacket send(String method, byte[] body, String contentType) throws ConnectException,
            ConnectionIOException, ConnectionTimeoutException, TimeDriftException, ConnectionFailedException,
            JSONException {
        if (auth != null) {
            // Refreshed before the token is read for the header below, so an expired token is
            // never sent.
            auth.refreshIfExpired();
        }
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
        } catch (IOException e) {
            metrics.addMessage("failed to open " + url, e);
            throw new ConnectException("failed to open " + url, e);
        }
        try {
            connection.setRequestMethod(method);
            // Read on each request, so a changed SYNC_TIMEOUT takes effect on the next call.
            connection.setConnectTimeout(context.getTimeout());
            connection.setReadTimeout(context.getTimeout());
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            if (auth != null) {
                connection.setRequestProperty("Authorization", "Bearer " + auth.getToken());
            } else if (basicAuth != null) {
                connection.setRequestProperty("Authorization", "Basic " + Base64Codec.encodeToString(
                        basicAuth.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            }
            // Only POST passes a body; GET leaves the request without output.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            // 0 when the header is missing or cannot be parsed, and then the clock check is
            // skipped.
            long serverTime = connection.getHeaderFieldDate("Date", 0);
            if (serverTime != 0) {
                // E.g. a server 12 minutes behind gives 720000 ms / 60000 = 12, above 10, so the
                // request fails.
                int drift = (int) (Math.abs(System.currentTimeMillis() - serverTime) / 60000);
                // Checked before the status, so a skewed clock is reported even when the server
                // also answered with an error.
                if (drift > MAX_DRIFT_MINUTES) {
                    throw new TimeDriftException(new Date(serverTime), drift);
                }
            }
            if (code < 200 || code >= 300) {
                throw new ConnectionFailedException(url, code);
            }
            DataPacket packet = new DataPacket();
            packet.setCode(code);
            // The timestamp stays unset when the server sent no usable Date.
            if (serverTime != 0) {
                packet.setTimestamp(serverTime);
            }
            // The body is read only for 2xx answers.
            try (InputStream in = connection.getInputStream()) {
                packet.setBody(IoUtils.readFully(in));
            }
            return packet;
        } catch (SocketTimeoutException e) {
            throw new ConnectionTimeoutException("no answer from " + url, e);
        } catch (ConnectionFailedException | TimeDriftException e) {
            throw e;
        } catch (IOException e) {
            metrics.addMessage("request to " + url + " failed", e);
            throw new ConnectionIOException("request to " + url + " failed", e);
        } finally {
            // Runs on success and on every exception, releasing the connection.
            connection.disconnect();
        }
    }
}
