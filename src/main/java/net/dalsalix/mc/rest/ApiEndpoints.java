/*
 * Builds the string URLs of the REST API from the configured base URL. Each public method starts
 * from a chain of private helpers. baseUrl adds the configured token as query parameter "t" when
 * one is set, versionedApi appends "api/v1", and the mobile, lock and user helpers append their
 * resource segments. The public method then adds its own segments and query parameters. Each call
 * builds a fresh UrlBuilder, so calls share no mutable state and only read the config and the
 * fixed protocol version.
 */
package net.dalsalix.mc.rest;

import app.log.Base64Utils;

import config.ClientConfig;

public class ApiEndpoints {

    /**
     * Sent as the "pv" query parameter of the synchronize URL.
     */
    private final String protocolVersion = "4";

    private final ClientConfig config;

    public ApiEndpoints(ClientConfig config) {
        this.config = config;
    }

    // region Paths

    /**
     * Encodes the given bytes as URL-safe Base64.
     */
    private static String toBase64(byte[] value) {
        return Base64Utils.encodeUrlSafe(value);
    }

    /**
     * Decodes a default Base64 url segment and recodes it into a url-safe encoding
     */
    private static String encodeSegment(String value) {
        // The recoded id still goes through addPath, which percent-encodes any character left over
        // such as '='.
        return toBase64(Base64Utils.decode(value));
    }

    private UrlBuilder apiBaseWithToken() {
        return versionedApi(true);
    }

    private UrlBuilder versionedApi(boolean appendToken) {
        return baseUrl(appendToken)
                .addPath("api")
                .addPath("v1");
    }

    private UrlBuilder baseUrl(boolean appendToken) {
        UrlBuilder u = new UrlBuilder(config.getBaseUrl());

        if (appendToken) {
            if (config.getToken() != null) {
                // The token is the first query parameter, so parameters added later follow it,
                // e.g. "?t=abc&pv=4".
                u.addQueryParameter("t", config.getToken());
            }
        }

        return u;
    }

    private UrlBuilder lockSyncUrl() {
        return apiBaseWithToken()
                .addPath("Direct")
                .addPath("LockSync");
    }

    private UrlBuilder mobileUrl(String mobileId) {

        UrlBuilder u = apiBaseWithToken();

        u.addPath("Mobiles");
        u.addPath(mobileId);

        return u;
    }

    private UrlBuilder lockUrl(String mobileId, String lockId) {

        // Only the lock id is recoded; the mobile id is passed to addPath as given and is only
        // percent-encoded.
        String encodedLockId = encodeSegment(lockId);

        return mobileUrl(mobileId)
                .addPath("Locks")
                .addPath(encodedLockId);
    }

    private UrlBuilder userUrl(String userId) {

        UrlBuilder u = apiBaseWithToken();

        u.addPath("Users");
        u.addPath(userId);

        return u;
    }

    private UrlBuilder userMobilesPath(String userId) {
        return userUrl(userId).addPath("Mobiles");
    }

    // endregion

    // region V1

    public String userMobilesUrl(String userId) {
        return userMobilesPath(userId).toString();
    }

    public String configUrl() {
        return apiBaseWithToken()
                .addPath("Config")
                .toString();
    }

    /**
     * The notification id goes in through addEncodedPath and is not escaped, so the caller must
     * pass an already encoded value.
     */
    public String completedNotificationUrl(String mobileId, String notificationId, boolean completed) {
        return mobileUrl(mobileId)
                .addPath("Notifications")
                .addEncodedPath(notificationId)
                .addQueryParameter("completed", Boolean.toString(completed))
                .toString();
    }

    public String notificationsUrl(String mobileId) {
        return mobileUrl(mobileId)
                .addPath("Notifications")
                .toString();
    }

    public String synchronizeUrl(String deviceConnectorId) {
        UrlBuilder url = lockSyncUrl()
                .addPath("Synchronize")
                .addQueryParameter("pv", protocolVersion);

        if (deviceConnectorId != null) {
            url.addQueryParameter("hint", deviceConnectorId);
        }

        return url.toString();
    }

    public String directTtcpUrl() {
        return apiBaseWithToken()
                .addPath("Direct")
                .addPath("Ttcp")
                .toString();
    }

    public String rclUrl(String mobileId, String lockId, Long lastRclId) {
        UrlBuilder b = lockUrl(mobileId, lockId).addPath("Rcl");

        // When lastRclId is null the parameter is left out rather than sent empty.
        if (lastRclId != null) {
            b.addQueryParameter("lastRcl", lastRclId.toString());
        }

        return b.toString();
    }

    public String keysRequestUrl(String mobileId, int maxPv) {
        // addPath escapes the "$" segment, so it appears as "%24" in the resulting URL.
        return mobileUrl(mobileId)
                .addPath("Keys")
                .addPath("$")
                .addPath("Request")
                .addQueryParameter("maxProtocolVersion", Integer.toString(maxPv))
                .toString();
    }

    public String userMobileResourceUrl(String userId, String mobileId) {
        return userMobilesPath(userId).addPath(mobileId).toString();
    }

    public String pushPackagesUrl(String mobileId, String lockId) {
        return lockUrl(mobileId, lockId).addPath("PushPackages").toString();
    }

    public String userGrantsUrl(final String issuingOrganization, final String userId) {
        // The organization takes the position of the user id under "Users", and userId follows
        // "UserGrants", e.g. "Users/org1/UserGrants/u7".
        return userUrl(issuingOrganization).addPath("UserGrants").addPath(userId).toString();
    }

    public String authUserInfoUrl(boolean determineOwner) {

        UrlBuilder url = apiBaseWithToken()
                .addPath("Auth")
                .addPath("Auth")
                .addPath("UserInfo");

        // If false, "includeOwner" is left out rather than sent as "false".
        if (determineOwner) {
            url.addQueryParameter("includeOwner", "true");
        }

        return url.toString();
    }

    // endregion
}
