/*
 * Obtains OAuth tokens over REST using the device's client credentials from SettingsStore. A
 * scoped token is requested from the resolved host's /oauth/token endpoint. exchangeToken first
 * fetches an identity-scope token and trades it at the AC_URL endpoint for another token. Each
 * AuthResponse handed out carries a refresher callback: scoped tokens re-request the same scope,
 * while exchanged tokens rerun the whole exchange, and both merge the new values into the existing
 * object through update, so holders keep one instance.
 */
package net.solmedex;

import java.nio.charset.StandardCharsets;

import net.solmedex.sdk.api.exceptions.ConnectException;
import net.solmedex.sdk.api.exceptions.ConnectionIOException;
import net.solmedex.sdk.api.exceptions.ConnectionTimeoutException;
import net.solmedex.sdk.api.exceptions.TimeDriftException;
import net.solmedex.sdk.metrics.AndroidSdkMetrics;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenService {

    private final static Logger logger = LoggerFactory.getLogger(TokenService.class);
    private SettingsStore config;
    private ConnectionContext session;
    private AndroidSdkMetrics metrics;

    public TokenService(SettingsStore config, ConnectionContext session, AndroidSdkMetrics metrics) {
        this.config = config;
        this.session = session;
        this.metrics = metrics;
    }

    private AuthResponse fetchIdentityToken() throws ConnectException, ConnectionIOException, ConnectionTimeoutException, TimeDriftException,
            ConnectionFailedException, JSONException {
        return fetchToken("identity");
    }

    private AuthResponse fetchToken(String scope) throws ConnectException, ConnectionIOException, ConnectionTimeoutException, TimeDriftException,
            ConnectionFailedException, JSONException {
        AuthResponse response = AuthResponse.fromJson(requestToken(scope));
        // The lambda captures this same response object, so a later refresh updates it in place
        // rather than producing a separate token object.
        response.setRefresher(() -> refreshTokenForScope(response, scope));
        return response;
    }

    private void refreshToken(AuthResponse response) throws ConnectException, ConnectionIOException, ConnectionTimeoutException,
            TimeDriftException, ConnectionFailedException, JSONException {
        // A refresh repeats the full exchange, including fetching a fresh identity token, and then
        // merges the result into the response the caller already holds.
        AuthResponse refreshed = exchangeToken();
        response.update(refreshed);
    }

    private void refreshTokenForScope(AuthResponse response, String scope) throws ConnectException, ConnectionIOException, ConnectionTimeoutException,
            TimeDriftException, ConnectionFailedException, JSONException {
        response.update(AuthResponse.fromJson(requestToken(scope)));
    }

    private JSONObject requestToken(String scope) throws ConnectException, ConnectionIOException, ConnectionTimeoutException,
            TimeDriftException, ConnectionFailedException, JSONException {
        // Uses the client credentials grant: the username is the configured DEVICE_ID prefixed
        // with MD_, and the password is CLIENT_SECRET. The scope is concatenated into the form
        // body without URL encoding, so it has to be a plain value such as identity or sync.
        JSONObject json = RestRequest.create(session, metrics)
                .url(getHostUrl() + "/oauth/token")
                .basicAuth("MD_" + config.get("DEVICE_ID"), config.get("CLIENT_SECRET"))
                .body(("scope=" + scope + "&grant_type=client_credentials").getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded")
                .execute();
        logger.debug("token for scope '" + scope + "' received");
        return json;
    }

    private String getHostUrl() {
        return (RestRequest.resolveHost(config.get("HOST"), config));

    }
    public final AuthResponse exchangeToken() throws ConnectException, ConnectionIOException, ConnectionTimeoutException, TimeDriftException,
            ConnectionFailedException, JSONException {
        AuthResponse idToken = fetchIdentityToken();
        String acUrl = config.get("AC_URL");
        byte[] exchangeToken = ("grant_type=idaas_token&token=" + idToken.getToken()).getBytes(StandardCharsets.UTF_8);
        JSONObject json = RestRequest.create(session, metrics)
                .url(acUrl + "/oauth2/token")
                .basicAuth("acaas-mobile-test-client", "")
                .body(exchangeToken, "application/x-www-form-urlencoded")
                .execute();
        final AuthResponse response = AuthResponse.fromJson(json);
        response.setRefresher(() -> refreshToken(response));
        return response;
    }

    /**
     * Returns a sync-scope token whose refresher re-requests the sync scope.
     */
    public AuthResponse fetchSyncToken() throws ConnectException, ConnectionIOException, ConnectionTimeoutException, TimeDriftException, ConnectionFailedException, JSONException {
        return fetchToken("sync");
    }
}
