package tapkey;

import android.app.Application;

import auth.TapkeyAccessTokenRefreshHandler;

/**
 * Builds the lock SDK's service factory for an application, with the app's token refresh
 * handler and the trust service's base URL (by default the system property
 * TapkeyServiceFactory.BASE_URL_PROPERTY).
 */
public class TapkeyServiceFactoryBuilder {

    private final Application application;
    private TapkeyAccessTokenRefreshHandler tokenRefreshHandler;
    private String baseUrl = System.getProperty(TapkeyServiceFactory.BASE_URL_PROPERTY);

    public TapkeyServiceFactoryBuilder(Application application) {
        this.application = application;
    }

    public TapkeyServiceFactoryBuilder setTokenRefreshHandler(TapkeyAccessTokenRefreshHandler tokenRefreshHandler) {
        this.tokenRefreshHandler = tokenRefreshHandler;
        return this;
    }

    public TapkeyServiceFactoryBuilder setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public TapkeyServiceFactory build() {
        if (baseUrl == null) {
            throw new IllegalStateException("no trust service URL: set " + TapkeyServiceFactory.BASE_URL_PROPERTY);
        }
        return new TapkeyServiceFactory(application, baseUrl, tokenRefreshHandler);
    }
}
