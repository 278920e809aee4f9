package auth;

import tasks.CancellationToken;
import tasks.Task2;

/**
 * Supplied by the app: gets a fresh access token for a user whose token the trust service
 * refused, and hears when that failed.
 */
public interface TapkeyAccessTokenRefreshHandler {

    Task2<String> refreshAuthenticationAsync(String userId, CancellationToken cancellationToken);

    void onRefreshFailed(String userId);
}
