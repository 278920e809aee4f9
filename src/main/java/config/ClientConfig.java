package config;

/**
 * Where the lock SDK reaches its trust service: the base URL (a setting of the app that builds the
 * SDK, e.g. "https://host/") and an optional token sent as query parameter "t" on every API URL.
 */
public class ClientConfig {

    private final String baseUrl;
    private final String token;

    public ClientConfig(String baseUrl, String token) {
        this.baseUrl = baseUrl;
        this.token = token;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getToken() {
        return token;
    }
}
