/*
 * Keeps a bearer token for each user in a key-value store and wraps REST clients so that each
 * request for a user carries that user's stored token. authenticate checks a token, posts it to
 * the user-info endpoint and stores it under the returned user id, while storeCredentials stores a
 * token directly. A wrapped request first waits for any pending refresh for its user, then sends
 * with the current token. On HTTP 401 it starts or joins a single refresh per user and retries
 * once with the newly stored token. Two maps link each user to the refresh in flight and to a
 * cancellation source that clearSession cancels.
 */
package app.accounts;

import com.zallevo.mobile.concurrent.AsyncException;
import com.zallevo.mobile.error.TkException;

import app.log.LogFacade;

import app.storage.KeyValueStore;

import java.util.HashMap;
import java.util.Map;

import tasks.Async;
import tasks.CancellationToken;
import tasks.CancellationTokenSource;
import tasks.CancellationTokens;
import tasks.Task2;

import net.dalsalix.mc.model.InternalUser;
import net.dalsalix.mc.model.auth.AuthStorageData;
import net.dalsalix.mc.rest.ApiEndpoints;
import net.dalsalix.mc.rest.HttpResponse;
import net.dalsalix.mc.rest.RequestModifier;
import net.dalsalix.mc.rest.RequestUtils;
import net.dalsalix.mc.rest.RestClient;
import net.dalsalix.mc.rest.RestClient2;
import net.dalsalix.mc.rest.RestRequest;

import auth.AuthHeaders;

import auth.TapkeyAccessTokenRefreshHandler;

import analytics.AnalyticsTracker;

public class AuthenticationManagerImpl implements Authenticator {

    private static final String TAG = "AuthenticationManagerImpl";

    private final ApiEndpoints identityProvider;
    private final KeyValueStore<AuthStorageData> authStorage;
    private final RestClient requestHandler;
    private final RestClient2 userRestClient;
    /**
     * May be null; handleUnauthorized then returns every 401 to the caller without attempting a
     * refresh.
     */
    private final TapkeyAccessTokenRefreshHandler tokenRefresher;
    /**
     * May be null; handleRefreshFailure checks it before tracking.
     */
    private final AnalyticsTracker errorReporter;
    /**
     * At most one refresh task per user id; requests for that user wait on it before sending. An
     * entry is removed when its task ends.
     */
    private Map<String, Task2<Boolean>> pendingRefreshes;
    /**
     * One cancellation source per user id, created on demand by executeWithAuthRetry and cancelled
     * and removed by clearSession. Its token is combined into every authenticated request for that
     * user, so clearing the session cancels that user's requests in flight.
     */
    private Map<String, CancellationTokenSource> refreshContexts;

    /**
     * Handed out by getInterceptor. A null user id leaves the client unauthenticated; otherwise
     * every call goes through executeAuthenticatedRequest and gets refresh waiting and the 401
     * retry.
     */
    private final RequestDecorator interceptor = new RequestDecorator() {
        @Override
        public RestClient decorate(final RestClient baseClient, final String userId) {
            if (userId == null) {
                return baseClient;
            }

            return new RestClient() {
                @Override
                public RestClient withOptions(RequestModifier requestModifier) {
                    // The wrapper itself, not baseClient, is handed to the decorator, so requests
                    // made with options still take the authenticated path.
                    return RequestUtils.decorateHandler(this, requestModifier);
                }

                @Override
                public Task2<HttpResponse> executeAsync(RestRequest request, CancellationToken cancellationToken) {
                    return executeAuthenticatedRequest(baseClient, userId, request, cancellationToken);
                }
            };
        }

        @Override
        public RequestModifier createCallContext(String userId) {
            if (userId == null) {
                return request -> request;
            }

            AuthStorageData authData = authStorage.get("", userId);
            if (authData == null) {
                throw new IllegalStateException("auth data not found for user");
            }
            return AuthHeaders.bearer(authData.getAccessToken());
        }
    };


    public AuthenticationManagerImpl(ApiEndpoints identityProvider, KeyValueStore<AuthStorageData> authStorage, RestClient requestHandler, RestClient2 userRestClient, TapkeyAccessTokenRefreshHandler tokenRefresher, AnalyticsTracker errorReporter) {

        this.pendingRefreshes = new HashMap<>();
        this.refreshContexts = new HashMap<>();
        this.identityProvider = identityProvider;
        this.authStorage = authStorage;
        this.requestHandler = requestHandler;
        this.userRestClient = userRestClient;
        this.tokenRefresher = tokenRefresher;
        this.errorReporter = errorReporter;
    }

    @Override
    public void storeCredentials(String mobileId, final String accessToken) {

        // Make sure format of accessToken is acceptable (not null etc.)
        if (accessToken == null || !AuthHeaders.isWellFormed(accessToken)) {
            throw new IllegalArgumentException("unexpected access token format");
        }

        // Store it so it's available to the interceptor
        final AuthStorageData storageData = new AuthStorageData(accessToken);
        // Replaces any earlier token for this id; no server call checks the token.
        authStorage.put("", mobileId, storageData);
    }

    /**
     * Runs as one task chain: format check, user-info POST with the candidate token, then storing
     * the token under the returned user id. A malformed token fails the returned task rather than
     * throwing from this call. Nothing is stored unless the server returns a user with an id, so a
     * rejected token leaves storage unchanged.
     */
    @Override
    public Task2<InternalUser> authenticate(final String accessToken, final CancellationToken cancellationToken) {

        // Create request handler with authorization
        final Task2<InternalUser> authenticationTask = Async.callAsync(() -> {
            if (accessToken == null || !AuthHeaders.isWellFormed(accessToken)) {
                throw new IllegalArgumentException("access token is null or of unexpected format");
            }
            return AuthHeaders.withBearer(this.requestHandler, accessToken);

        }).flatMap(authHandler -> {

            // Call the endpoint to get user info
            final String url = identityProvider.authUserInfoUrl(false);
            final Task2<InternalUser> userTask = userRestClient.execute(authHandler, url, RestRequest.HttpMethod.POST, null, InternalUser.class, cancellationToken);

            // Log error and rethrow in case of exception
            return userTask.recoverValue(exception -> {
                LogFacade.errorWithThrowable(TAG, "Failed to authenticateAsync", exception);
                // Rethrowing after logging keeps the failure in the task, so the storing step
                // below is skipped.
                throw exception;
            });

        }).map(user -> {

            if (user == null || user.getId() == null) {
                throw new RuntimeException("no user returned");
            }
            final AuthStorageData storageData = new AuthStorageData(accessToken);
            authStorage.put("", user.getId(), storageData);
            return user;
        });

        return authenticationTask;
    }

    /**
     * Cancels the user's refresh context first, which stops in-flight requests and a running
     * refresh, and then deletes the token. The context is cancelled even when no token was stored;
     * false is returned only in that case.
     */
    @Override
    public boolean clearSession(String userId) {
        CancellationTokenSource t = refreshContexts.get(userId);
        if (t != null) {
            t.cancel("authentication token removed");
            refreshContexts.remove(userId);
        }

        if (authStorage.get("", userId) == null) {
            return false;
        }
        authStorage.remove("", userId);
        return true;
    }

    public RequestDecorator getInterceptor() {
        return this.interceptor;
    }

    /**
     * When a refresh for this user is pending, the request is queued behind it so it is sent with
     * the refreshed token instead of drawing another 401. recoverValue turns a failed refresh into
     * null, so the request still goes out with whatever token is stored by then.
     */
    private Task2<HttpResponse> executeAuthenticatedRequest(final RestClient baseClient, final String userId, final RestRequest request, final CancellationToken cancellationToken) {

        Task2 refreshTask;

        Task2<Boolean> refreshToken = pendingRefreshes.get(userId);
        if (refreshToken == null) {
            refreshTask = Async.completedVoid();
        } else {
            LogFacade.debug(TAG, "executeRequestAsync: Waiting for a pending token refresh before executing the request.");

            refreshTask = refreshToken.recoverValue(e -> null);
        }

        return refreshTask.flatMap(x -> executeWithAuthRetry(userId, cancellationToken, baseClient, request, x));
    }

    /***
     * Executes a request again in case of a HTTP 401 (not authorized).
     */
    private Task2<HttpResponse> executeWithAuthRetry(String userId, CancellationToken cancellationToken, RestClient baseClient, RestRequest request, Object x) {
        // Get access token
        final AuthStorageData authData = authStorage.get("", userId);
        // This check runs after any pending refresh. If handleRefreshFailure removed the token,
        // queued requests fail here instead of being sent without a token.
        if (authData == null) {
            return Async.fromException(new RuntimeException("User authentication is unknown."));
        }

        // The source stays until clearSession removes it, so every request for the user shares one
        // cancellation switch.
        CancellationTokenSource refreshContext = refreshContexts.get(userId);
        if (refreshContext == null) {
            refreshContext = new CancellationTokenSource();
            refreshContexts.put(userId, refreshContext);
        }

        CancellationToken refreshCancellationToken = refreshContext.getToken();
        CancellationToken combinedCancellationTokens
                = (cancellationToken != null)
                ? CancellationTokens.combine(cancellationToken, refreshCancellationToken)
                : refreshCancellationToken;

        // execute request
        Task2<HttpResponse> responseTask = Async
                .callAsync(() -> withAccessToken(baseClient, authData)).
                flatMap(handler -> executeRequest(request, combinedCancellationTokens, handler));

        // The combined token is used for the refresh, while the caller's own token is passed on
        // for the retry.
        return responseTask.flatMap(response -> handleUnauthorized(userId, combinedCancellationTokens, baseClient, request, cancellationToken, response));
    }


    private static RestClient withAccessToken(RestClient baseClient, AuthStorageData authData) {
        return AuthHeaders.withBearer(baseClient, authData.getAccessToken());
    }

    private Task2<HttpResponse> handleUnauthorized(String userId, CancellationToken cancellationToken, RestClient baseClient, RestRequest request, CancellationToken cancellationToken1, HttpResponse response) {
        // Responses other than 401 pass through unchanged.
        if (response.getStatusCode() != 401 || tokenRefresher == null) {
            return Async.fromValue(response);
        }

        Task2<Boolean> refreshTask = pendingRefreshes.get(userId);
        if (refreshTask == null) {
            LogFacade.debug(TAG, "executeRequestAsync: Request failed with HTTP 401. Trying to refresh the authentication token.");
            // Call token refresher; the refresh stores the new
            // token and returns whether or not the operation was successful.
            refreshTask = startTokenRefresh(userId, cancellationToken);
            // Registered before onCompletion is attached, so later waiters see the refresh task itself.
            pendingRefreshes.put(userId, refreshTask);
            // Removing the entry on completion lets a later 401 start a new refresh. Example: two
            // requests get 401 together. The first starts the refresh and registers it, the second
            // finds the entry and waits on the same task, and both retry once it ends.
            refreshTask = refreshTask.onCompletion(() -> pendingRefreshes.remove(userId));
        } else {
            LogFacade.debug(TAG, "executeRequestAsync: Request failed with HTTP 401. Waiting for pending token refresh to complete.");
        }

        return refreshTask.flatMap(refreshResult -> retryAfterRefresh(response, userId, baseClient, request, cancellationToken1, refreshResult));
    }

    private Task2<HttpResponse> retryAfterRefresh(HttpResponse response, String userId, RestClient baseClient, RestRequest request, CancellationToken cancellationToken1, Boolean refreshResult) {
        // startTokenRefresh maps a null token, a malformed token and a failed refresh to false. In
        // each of these cases the original 401 response is returned.
        if (!refreshResult) {
            // We couldn't refresh the token
            return Async.fromValue(response);
        }

        // We could refresh the token - retry the request with the new token
        AuthStorageData newAuthData = authStorage.get("", userId);
        // The token is reread because storeRefreshedToken saved it to storage. The retry goes
        // through the unwrapped baseClient, so it is sent once and its response, even another 401,
        // is returned as is.
        return withAccessToken(baseClient, newAuthData).executeAsync(request, cancellationToken1);
    }

    /**
     * handleRefreshFailure converts any failure of the chain into false, so waiting requests
     * receive a Boolean rather than a failed task.
     */
    private Task2<Boolean> startTokenRefresh(String userId, CancellationToken cancellationToken) {
        // Call token refresher; the refresh stores the new
        // token and returns whether or not the operation was successful.
        return Async
                .unwrapTask(() -> refreshAuthentication(userId, cancellationToken))
                .map(accessToken -> storeRefreshedToken(userId, accessToken))
                .recoverValue(originalException -> handleRefreshFailure(userId, originalException));
    }

    private Task2<String> refreshAuthentication(String userId, CancellationToken cancellationToken) {
        if (tokenRefresher == null) {
            return Async.fromValue(null);
        }
        return tokenRefresher.refreshAuthenticationAsync(userId, cancellationToken);
    }

    /**
     * Only a non-null, well-formed token is saved. A null token yields false without logging.
     */
    private Boolean storeRefreshedToken(String userId, String accessToken) {
        if (accessToken == null) {
            return false;
        }

        if (!AuthHeaders.isWellFormed(accessToken)) {
            LogFacade.error(TAG, "Received access token of unexpected format during token refresh.");
            return false;
        }

        final AuthStorageData newAuthData = new AuthStorageData(accessToken);
        authStorage.put("", userId, newAuthData);

        return true;
    }

    /**
     * Only a TkException with the token-refresh-failed error code treats the session as lost: the
     * stored token is removed and the refresher is notified. Any other failure keeps the old
     * token, so a later 401 can try again. Both paths return false.
     */
    private Boolean handleRefreshFailure(String userId, AsyncException originalException) {
        Exception cause = originalException.getRootCause();
        LogFacade.errorWithThrowable(TAG, "Token refresh failed.", cause);

        if (cause instanceof TkException) {
            TkException tkException = (TkException) cause;
            if (tkException.getErrorCode().equals("AuthenticationErrorCodes.TokenRefreshFailed")) {
                if (errorReporter != null)
                    errorReporter.track("Token refresh failed", null);

                authStorage.remove("", userId);
                tokenRefresher.onRefreshFailed(userId);
            }
        }

        return false;
    }

    private static Task2<HttpResponse> executeRequest(RestRequest request, CancellationToken cancellationToken1, RestClient baseClient) {
        return baseClient.executeAsync(request, cancellationToken1);
    }
}
