/*
 * Keeps the users stored on this device and registers each user's mobile with the backend through
 * REST calls. updateUser refreshes the push token, PUTs a new mobile, writes the returned mobile
 * id and sign-in time onto the user and saves it. Its task is tracked in pendingLogons until it
 * ends, so loadUsers can wait for it. addUser deletes the mobile registration, resets the token,
 * publishes the user to observers and removes it from the store. Whenever the messaging source
 * emits a token, every stored user either gets a new mobile registration or has its mobile's token
 * updated.
 */
package app.accounts;

import com.zallevo.mobile.concurrent.AsyncException;

import app.log.LogFacade;
import app.log.ObservableValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import functional.Observable;

import tasks.Async;
import tasks.CancellationToken;
import tasks.CancellationTokens;
import tasks.LoopControl;
import tasks.Task2;

import core.Clock;

import net.dalsalix.mc.model.InternalUser;
import net.dalsalix.mc.model.Mobile;
import net.dalsalix.mc.rest.ApiEndpoints;
import net.dalsalix.mc.rest.RestRequest;

import app.storage.KeyValueStore;

import analytics.AnalyticsTracker;

/**
 * Manages the users stored on this device and the registration of their mobiles with the
 * backend.
 */
public class InternalUserManagerImpl implements UserManager2 {

    private static final String logTag = InternalUserManagerImpl.class.getSimpleName();

    /**
     * Only onUnregistered publishes to it, so getUserUpdates observers see each user as it is
     * removed.
     */
    private final ObservableValue<InternalUser> userStore;
    private final RestClient mobileRepository;
    private final Clock clock;
    private final CloudMessagingSource messagingTokenSource;
    private final KeyValueStore<InternalUser> dataContext;
    /**
     * In-flight updateUser tasks; each is added before being returned and removed when it
     * completes.
     */
    private final Set<Task2<?>> pendingLogons;
    private final DeviceInfo deviceInfo;
    private final ApiEndpoints urlBuilder;
    private final AnalyticsTracker errorReporter;

    public InternalUserManagerImpl(KeyValueStore<InternalUser> dataContext,
                                   ApiEndpoints urlBuilder,
                                   RestClient mobileRepository,
                                   CloudMessagingSource messagingTokenSource,
                                   DeviceInfo deviceInfo,
                                   AnalyticsTracker errorReporter,
                                   Clock clock) {

        this.userStore = new ObservableValue<>();
        this.pendingLogons = new HashSet<>();
        this.mobileRepository = mobileRepository;
        this.messagingTokenSource = messagingTokenSource;
        this.deviceInfo = deviceInfo;
        this.errorReporter = errorReporter;
        this.clock = clock;

        // Checked after the other fields are set, but a null store still throws and no instance is
        // created.
        if (dataContext == null) {
            throw new IllegalArgumentException("invalid DataContext");
        }

        this.dataContext = dataContext;
        this.urlBuilder = urlBuilder;

        // Subscribes for the lifetime of this object: every token the source emits runs
        // onPushTokenChanged over all stored users.
        if(messagingTokenSource != null) {
            messagingTokenSource.getCloudMessagingToken()
                    .run(this::onPushTokenChanged);
        }
    }

    /**
     * Registers the user's mobile with the backend and caches the user in the local database.
     *
     * @param authorization The user to register
     * @param cancellationToken A {@link CancellationToken} that can be used to
     *                          cancel the operation.
     * @return A {@link Task2} providing the updated user.
     */
    @Override
    public Task2<InternalUser> updateUser(InternalUser authorization,
                                      CancellationToken cancellationToken) {

        String deviceName = deviceInfo.getDeviceName();
        final String deviceId = deviceInfo.getDeviceId();

        // Without a messaging source, the mobile is registered with a null token.
        Task2<String> tokenTask;
        if (messagingTokenSource != null) {
            tokenTask = messagingTokenSource.refreshToken();
        } else {
            tokenTask = Async.fromValue(null);
        }

        // The token refresh must finish before the registration PUT, since the token goes into the
        // new Mobile.
        final Task2<InternalUser> resultTask = tokenTask.flatMap((cloudToken) ->
                registerMobileForLogon(authorization, deviceId, deviceName, cancellationToken, cloudToken));

        // Tracked so loadUsers can wait for it. It is removed from pendingLogons when it ends.
        pendingLogons.add(resultTask);
        // The tracked task is resultTask, not the returned task, so removal happens when
        // registration and saving end, whether they succeed or fail.
        return resultTask.onCompletion(() -> removePendingLogon(resultTask));
    }

    /**
     * Removes a specific user from the mobile and deletes the user's mobile registration.
     * A failure to delete the registration is logged and ignored.
     *
     * @param userId            The user id of the user to remove
     * @param cancellationToken A {@link CancellationToken} that can be used to
     *                          cancel the operation.
     * @return A {@link Task2} that completes when the user has been removed.
     */
    @Override
    public Task2<Void> addUser(final String userId, final CancellationToken cancellationToken) {
        // Despite its name, this removes the user; an unknown id completes at once without any
        // network call.
        final InternalUser user = getUser(userId);

        if (user == null) {
            return Async.completedVoid();
        }

        // An unregister failure is logged and turned into a null value, so the local removal in
        // onUnregistered still runs.
        return Async.unwrapTask(() -> unregisterUser(user, cancellationToken))
                .recoverValue(InternalUserManagerImpl::onUnregisterFailed)
                .map((v) -> onUnregistered(user, userId, (Void) v));
    }

    private static Void onUnregisterFailed(AsyncException e) {
        LogFacade.warnWithThrowable(logTag, "Unregister mobile failed.", e);
        return null;
    }

    /**
     * The token is reset before the user is published to observers, and the user is deleted from
     * the store last.
     */
    private Void onUnregistered(InternalUser user, String userId, Void v) {
        if(messagingTokenSource != null) {
            messagingTokenSource.resetToken();
        }

        userStore.publish(user);
        dataContext.remove("", userId);
        return null;
    }

    /**
     * Gets a stream that emits each user removed from this device.
     */
    public Observable<InternalUser> getUserUpdates() {
        return this.userStore.observe();
    }

    /**
     * Gets the list of all users of the local SDK cache.
     */
    @Override
    public List<InternalUser> getUsers() {

        // A null list from the store is replaced with an empty list so callers never get null.
        List<InternalUser> users = dataContext.listAll("");
        if (users == null) {
            return new ArrayList<>();
        }

        return users;
    }

    /**
     * Gets the user from cache data by user id.
     *
     * @param userId user id
     * @return user or null if no user is found
     */
    public InternalUser getUser(String userId) {
        return dataContext.get("", userId);
    }


    @Override
    public Task2<Void> loadUsers(CancellationToken cancellationToken) {
        // Completes at once when no logon is in flight.
        if(pendingLogons.isEmpty()) {
            return Async.fromValue(null);
        }

        LogFacade.debug(logTag, "A logon process is pending - waiting for it to complete.");

        // Waits on a copy because each tracked task removes itself from pendingLogons when it
        // completes.
        return Async.whenAllValues(new ArrayList<>(pendingLogons)).toVoid()
                .onCompletion(InternalUserManagerImpl::logWaitingForPendingLogons);
    }

    private Task2<Mobile> registerMobile(InternalUser user,
                                         String deviceId,
                                         String deviceName,
                                         String cloudMessagingToken,
                                         CancellationToken cancellationToken) {

        // A null mobile id makes this a new registration; the PUT goes to the user's mobiles
        // collection and the backend's reply carries the id.
        Mobile mobile = new Mobile(null, deviceId, deviceName, cloudMessagingToken);
        String url = urlBuilder.userMobilesUrl(user.getId());

        return mobileRepository.requestClass(
                user.getId(), url, RestRequest.HttpMethod.PUT, mobile, Mobile.class, cancellationToken);
    }

    private Task2<Mobile> updateMobileToken(InternalUser user,
                                            String cloudMessagingToken,
                                            CancellationToken cancellationToken) {

        // Invalid input gives a failed task rather than a thrown exception, so callers can recover
        // it in the chain.
        if (user == null) {
            return Async.fromException(new IllegalArgumentException("user must not be null"));
        }

        if (cloudMessagingToken == null || cloudMessagingToken.isEmpty()) {
            return Async.fromException(new IllegalArgumentException("cloudMessagingToken must not be null"));
        }

        String mobileId = user.getMobileId();
        if (mobileId == null) {
            return Async.fromException(new IllegalStateException("user has no cloud messaging registration"));
        }
        // Only the id and token are sent, to the URL of the existing mobile resource.
        Mobile mobile = new Mobile(mobileId, null, null, cloudMessagingToken);
        String url = urlBuilder.userMobileResourceUrl(user.getId(), mobileId);

        return mobileRepository.requestClass(
                user.getId(), url, RestRequest.HttpMethod.PUT, mobile, Mobile.class, cancellationToken);
    }

    /**
     * Throws synchronously for a null user or an empty or null id; when called from
     * applyMobileToUser this happens inside the mapping step.
     */
    private void saveUser(InternalUser user) {
        if (user == null
                || user.getId() == null
                || user.getId().isEmpty()) {
            throw new IllegalArgumentException("user was null or invalid");
        }

        dataContext.put("", user.getId(), user);
    }

    /**
     * A user without a mobile id has nothing to delete, so this completes with null and sends no
     * request.
     */
    private Task2<Void> deleteMobile(InternalUser user, CancellationToken cancellationToken) {
        if (user == null) {
            return Async.fromException(new IllegalArgumentException("user must not be null"));
        }

        String mobileId = user.getMobileId();
        if (mobileId == null) {
            return Async.fromValue(null);
        }

        Mobile mobile = new Mobile(mobileId, null, null, null);
        String url = urlBuilder.userMobileResourceUrl(user.getId(), mobileId);

        return mobileRepository.requestClass(
                user.getId(), url, RestRequest.HttpMethod.DELETE, mobile, null, cancellationToken);
    }

    private Task2<Void> unregisterUser(InternalUser user, CancellationToken cancellationToken) {
        return deleteMobile(user, cancellationToken);
    }

    /**
     * Mutates the given user in place, stamping the clock time as sign-in time, then persists it.
     */
    private InternalUser applyMobileToUser(InternalUser user, Mobile mobile) {
        user.setMobileId(mobile.getId());
        user.setSignInTime(clock.getTime());

        saveUser(user);
        return user;
    }

    private Void onMobileRegistered(Mobile mobile) {
        if(errorReporter != null) {
            errorReporter.trackEvent("PushNotificationTokenUpdated");
        }

        LogFacade.debug(logTag, "mobile was successfully registered: " + mobile.getId());
        return null;
    }

    private Task2<InternalUser> registerMobileForLogon(InternalUser user, final String deviceId, final String deviceName, CancellationToken cancellationToken, String cloudMessagingToken) {
        return registerMobile(user, deviceId, deviceName, cloudMessagingToken, cancellationToken).map((result) -> applyMobileToUser(user, result));
    }

    /**
     * An empty or null token is only logged; the refresh still runs for every user with that
     * token.
     */
    private Task2<Boolean> onPushTokenChanged(String token) {
        if(errorReporter != null) {
            errorReporter.trackEvent("PushNotificationTokenChanged");
        }

        final String cloudMessagingToken = token;

        if (token == null || token.isEmpty()) {
            LogFacade.error(logTag, "token was null or empty. Can not refresh ");
        }

        // Copies the user list before the asynchronous loop starts, so each user is processed
        // once.
        List<InternalUser> users = new ArrayList<>(getUsers());
        final CancellationToken cancellationToken = CancellationTokens.NONE;

        // Every per-user failure is recovered into Continue, so all users are tried, and the task
        // always ends with false.
        return Async.forEachAsync(users, (user) -> refreshUserToken(cloudMessagingToken, cancellationToken, user))
                .withValue(false);
    }

    private Task2<LoopControl> refreshUserToken(final String cloudMessagingToken, final CancellationToken cancellationToken, final InternalUser user) {
        final String deviceId;
        final String deviceName;

        if (user == null) {
            LogFacade.error(logTag, "User is null. Can not update cloud messaging token");
            return Async.fromValue(LoopControl.Continue);
        }

        // A user without a mobile id gets a full registration, and the returned mobile id is only
        // logged; otherwise the existing mobile's token is updated.
        if (user.getMobileId() == null) {
            deviceName = deviceInfo.getDeviceName();
            deviceId = deviceInfo.getDeviceId();
            return registerMobile(user, deviceId, deviceName, cloudMessagingToken, cancellationToken)
                    .map(InternalUserManagerImpl.this::onMobileRegistered)
                    .recoverValue(InternalUserManagerImpl::logTokenRefreshFailed)
                    .withValue(LoopControl.Continue);
        } else {
            return updateMobileToken(user, cloudMessagingToken, cancellationToken)
                    .map(InternalUserManagerImpl.this::onTokenUpdated)
                    .recoverValue(InternalUserManagerImpl::logTokenUpdateFailed)
                    .withValue(LoopControl.Continue);
        }
    }

    private Void onTokenUpdated(Mobile mobile) {
        if (errorReporter != null) {
            errorReporter.trackEvent("PushNotificationTokenUpdated");
        }

        LogFacade.debug(logTag, "cloud message token was successfully updated for mobile " + mobile.getId());
        return null;
    }

    /**
     * Logs the same message as logTokenRefreshFailed; this one handles failures of
     * updateMobileToken.
     */
    private static Void logTokenUpdateFailed(AsyncException e) {
        LogFacade.errorWithThrowable(logTag, "Failed to update cloud messaging token", e);
        return null;
    }

    private static Void logTokenRefreshFailed(AsyncException e) {
        LogFacade.errorWithThrowable(logTag, "Failed to update cloud messaging token", e);
        return null;
    }

    /**
     * Called on completion of updateUser's task, so loadUsers stops waiting for it.
     */
    private void removePendingLogon(Task2<InternalUser> resultTask) {
        pendingLogons.remove(resultTask);
    }

    private static void logWaitingForPendingLogons() {
        LogFacade.debug(logTag, "Waiting for pending logons completed.");
    }
}
