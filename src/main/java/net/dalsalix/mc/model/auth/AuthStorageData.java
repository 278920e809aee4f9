package net.dalsalix.mc.model.auth;

/**
 * The stored authentication of a user (JSON in the "authData" store).
 */
public class AuthStorageData {

    private final String accessToken;

    public AuthStorageData(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
