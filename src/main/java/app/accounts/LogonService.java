package app.accounts;

import com.zallevo.mobile.concurrent.AsyncException;

import app.log.LogFacade;

import tasks.Async;
import tasks.CancellationToken;
import tasks.Task2;

import net.dalsalix.mc.model.InternalUser;

public class LogonService implements TokenStore {

    /**
     * The tag uses the TokenStore name, so these logs appear under that name.
     */
    private static final String TAG = TokenStore.class.getSimpleName();

    private final Authenticator authenticator;

    private final UserManager2 userManager;

    public LogonService(Authenticator authenticator, UserManager2 userManager) {
        this.authenticator = authenticator;
        this.userManager = userManager;
    }

    /**
     * Stores the credentials of the given user.
     * @param userId A valid identifier for the requested user
     * @param userPassword A valid password for the requested user
     */
    @Override
    public void saveToken(final String userId, final String userPassword) {
        authenticator.storeCredentials(userId, userPassword);
    }

    @Override
    public Task2<String> fetchToken(String userId, CancellationToken token) {
        LogFacade.debug(TAG, "logonAsync");
        // Authenticate, then register the user through updateUser. The task yields the registered
        // user's id, not the id passed in.
        return Async.unwrapTask(() -> startAuthentication(userId, token))
            .flatMap(user -> registerAfterAuth(token, user))
            .map(deviceId -> logAuthCompleted(deviceId));
    }

    private Task2<InternalUser> startAuthentication(String userId, CancellationToken token) {
        LogFacade.debug(TAG, "start authentication");
        return authenticator.authenticate(userId, token);
    }

    /**
     * The recovery covers only registration and id lookup. An authentication failure skips it and
     * propagates without clearing the session.
     */
    private Task2<String> registerAfterAuth(CancellationToken token, InternalUser user) {
        return Async.unwrapTask(() -> registerRemote(user, token))
            .map(registeredUser -> getRegisteredId(user, registeredUser))
            .recoverValue(ex -> onLogonFailure(user, ex));
    }

    private String onLogonFailure(InternalUser user, AsyncException ex) {
        LogFacade.errorWithThrowable(LogonService.TAG, "logonAsync failed ", ex);
        authenticator.clearSession(user.getId());
        // Clears the session, then rethrows the original exception so the returned task still
        // fails. The throw keyword tells the compiler this method never returns.
        throw sneakyThrow(ex);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception propagates unwrapped.
        throw (T) thrown;
    }

    private Task2<InternalUser> registerRemote(final InternalUser user, CancellationToken token) {
        LogFacade.debug(TAG, "Authentication was successful. Register user");
        return userManager.updateUser(user, token);
    }

    private static String getRegisteredId(InternalUser user, InternalUser registeredUser) {
        LogFacade.debug(TAG, "User with id " + user.getId() + " was registered!");
        return registeredUser.getId();
    }

    private static String logAuthCompleted(String deviceId) {
        LogFacade.debug(TAG, "logonAsync completed");
        return deviceId;
    }

    private Task2<Void> addUserRemote(final String userId, CancellationToken token) {
        return userManager.addUser(userId, token);
    }

    /**
     * Hands the user over to the user manager and clears the authenticator session.
     * Errors are logged instead of failing the returned task.
     * @param userId Unique identifier for the current user.
     */
    @Override
    public Task2<Void> removeToken(final String userId, final CancellationToken token) {
        // The session is cleared however addUserRemote ends. Any error is then logged, and the
        // task completes normally with no value.
        return Async.unwrapTask(() -> addUserRemote(userId, token))
            .onCompletion(() -> clearSession(userId))
            .recoverValue(ex -> onLogoutError(ex))
            .toVoid();
    }

    private static Void onLogoutError(AsyncException ex) {
        LogFacade.warnWithThrowable(TAG, "An error was encountered during the logout procedure.", ex);
        return null;
    }

    private void clearSession(String userId) {
        authenticator.clearSession(userId);
    }

}
