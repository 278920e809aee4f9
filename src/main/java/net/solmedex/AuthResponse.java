package net.solmedex;

import net.solmedex.sdk.api.exceptions.ConnectException;
import net.solmedex.sdk.api.exceptions.ConnectionIOException;
import net.solmedex.sdk.api.exceptions.ConnectionTimeoutException;
import net.solmedex.sdk.api.exceptions.TimeDriftException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An OAuth access token with its expiry. A refresher, when set, renews it in place.
 */
public class AuthResponse {
    /**
     * A token that expires within this margin counts as expired.
     */
    private static final long EXPIRY_MARGIN_MILLIS = 10000;

    public interface Refresher {
        void refresh() throws ConnectException, ConnectionIOException, ConnectionTimeoutException, TimeDriftException,
                ConnectionFailedException, JSONException;
    }

    private String token;
    private long expiresAt;
    private Refresher refresher;

    private AuthResponse(String token, long expiresAt) {
        this.token = token;
        this.expiresAt = expiresAt;
    }

    /**
     * Reads "access_token" and "expires_in" (seconds).
     */
    public static AuthResponse fromJson(JSONObject json) throws JSONException {
        return new AuthResponse(json.getString("access_token"),
                System.currentTimeMillis() + json.optLong("expires_in", 3600) * 1000);
    }

    public String getToken() {
        return token;
    }

    public boolean isValid() {
        return token != null && System.currentTimeMillis() < expiresAt - EXPIRY_MARGIN_MILLIS;
    }

    public synchronized void update(AuthResponse other) {
        this.token = other.token;
        this.expiresAt = other.expiresAt;
    }

    public void setRefresher(Refresher refresher) {
        this.refresher = refresher;
    }

    /**
     * Renews an expired token through its refresher, if it has one.
     */
    void refreshIfExpired() throws ConnectException, ConnectionIOException, ConnectionTimeoutException,
            TimeDriftException, ConnectionFailedException, JSONException {
        if (!isValid() && refresher != null) {
            refresher.refresh();
        }
    }
}
