/*
 * Holds the session status for one Koin container. It observes the backend status until
 * loginCancellation fires and maps each value to a Status under the instance lock. The move to
 * Ready runs postLogin. A logout sets LoggingOut first, which freezes the status. It then cancels
 * the container's observers, tears down the backend, user and lock stores, runs postLogout and
 * finally reloads the dependencies on the main thread. The login methods only return their use
 * case's result; the status changes through the backend's status.
 */
package com.dalronor.smartspaces.sdk.internal.usermanager

import androidx.lifecycle.LiveData
import com.dalronor.observable.Cancellation
import com.dalronor.observable.MutableObservableData
import com.dalronor.observable.ObservableData
import com.dalronor.observable.Transformations
import com.dalronor.response.Response
import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.BackendInterface
import com.dalronor.smartspaces.backend.BackendStatus
import com.dalronor.smartspaces.domain.blueId.internal.DestroyBlueIdUseCase
import com.dalronor.smartspaces.domain.user.internal.ChangePasswordUseCase
import com.dalronor.smartspaces.domain.user.internal.ExternalTokenLoginUseCase
import com.dalronor.smartspaces.domain.user.internal.LogoutUserUseCase
import com.dalronor.smartspaces.domain.user.internal.OAuthLoginUseCase
import com.dalronor.smartspaces.domain.user.internal.UsernamePasswordLoginUseCase
import com.dalronor.smartspaces.sdk.InternalUserManager
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartspaces.sdk.UserManager.LogoutReason
import com.dalronor.smartspaces.sdk.UserManager.Status
import com.dalronor.smartspaces.sdk.internal.toLiveData
import com.dalronor.smartspaces.sdk.model.User
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import com.dalronor.util.koin.DependencyReload
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The session of one Koin container: its status follows the backend's; Ready runs [postLogin]. A
 * logout (the user's, or the backend's forced one) clears the session's stores, runs [postLogout]
 * and reloads the container, whose new UserManagerImpl starts NotLoggedIn.
 */
internal class UserManagerImpl(
    private val backendInterface: BackendInterface,
    private val loginCancellation: Cancellation,
    private val logoutCancellation: Cancellation,
    private val destroyBlueIdUseCase: DestroyBlueIdUseCase,
    private val dependencyReload: DependencyReload,
    private val usernamePasswordLoginUseCase: UsernamePasswordLoginUseCase,
    private val oAuthLoginUseCase: OAuthLoginUseCase,
    private val externalTokenLoginUseCase: ExternalTokenLoginUseCase,
    private val changePasswordUseCase: ChangePasswordUseCase,
    private val logoutUserUseCase: LogoutUserUseCase,
    private val postLogin: PostLogin,
    private val postLogout: PostLogout,
    private val isDebugApp: Boolean,
) : UserManager, InternalUserManager {

    /**
     * SupervisorJob keeps a failed logout coroutine from cancelling the scope.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.background)
    private val status = MutableObservableData<Status>()

    override val userStatusObservable: ObservableData<Status> = status

    override val statusLiveData = status.toLiveData()

    /**
     * Keeps the backend response's status and exception and maps the user to name and email; the
     * progress part is always null.
     */
    @Suppress("UNCHECKED_CAST")
    override val userLiveData = Transformations.map(backendInterface.getUser()) { response ->
        response?.let { Response<User, Void>(it.status, it.data?.let { user -> User(user.fullName, user.email) }, null, it.exception) }
    }.toLiveData() as LiveData<Response<User, Void>>

    /**
     * Kept as a field so that the same reference can be removed again.
     */
    private val backendStatusObserver: (BackendStatus?) -> Unit = { onBackendStatus(it) }

    init {
        backendInterface.getStatus().observe(backendStatusObserver)
        loginCancellation.onCancelled { backendInterface.getStatus().removeObserver(backendStatusObserver) }
    }

    /**
     * Shares the instance lock with logout, so a backend status and a logout never interleave
     * their status changes.
     */
    @Synchronized
    private fun onBackendStatus(backendStatus: BackendStatus?) {
        if (isDebugApp) Timber.d("backend status %s while %s", backendStatus, status.value)
        // From LoggingOut on the status stays put until the container is reloaded.
        if (status.value is Status.LoggingOut) return
        when (backendStatus) {
            BackendStatus.Initializing -> status.value = Status.Initializing
            // postLogin runs only on a transition to Ready. Ready, Initializing, Ready runs it
            // twice; Ready, Ready runs it once.
            BackendStatus.Ready -> if (status.value != Status.Ready) {
                status.value = Status.Ready
                postLogin.execute()
            }
            is BackendStatus.ForceLogout -> logout(LogoutReason.Forced, backendStatus.message)
            is BackendStatus.EncryptionFailed -> logout(LogoutReason.EncryptionFailed, backendStatus.message)
            is BackendStatus.LoginFailed -> status.value = Status.NotLoggedIn(null, backendStatus.message)
            // A null backend status counts as logged out without a message.
            BackendStatus.NotLoggedIn, null -> status.value = Status.NotLoggedIn(null, null)
        }
    }

    /**
     * The result is only the login's; the status follows later through the backend's status.
     */
    override suspend fun usernamePasswordLogin(username: String, password: String): Result<Unit> =
        usernamePasswordLoginUseCase.execute(username, password)

    override suspend fun oAuthLogin(redirectedUri: String): Result<Unit> = oAuthLoginUseCase.execute(redirectedUri)

    override suspend fun externalTokenLogin(authenticationToken: String): Result<Unit> =
        externalTokenLoginUseCase.execute(authenticationToken)

    override suspend fun changePassword(currentPassword: String, newPassword: String): Result<Unit> =
        changePasswordUseCase.execute(currentPassword, newPassword)

    /**
     * A user logout carries no message.
     */
    override fun logout() = logout(LogoutReason.User, null)

    @Synchronized
    private fun logout(reason: LogoutReason, message: String?) {
        // Repeated or concurrent logouts start only one teardown.
        if (status.value is Status.LoggingOut) return
        // Set before launching, so backend statuses arriving during the teardown are already
        // ignored.
        status.value = Status.LoggingOut(reason, message)
        coroutineScope.launch {
            // The container's observers end first, so that none of them marks the session
            // initialized again; the reloaded container starts NotLoggedIn, and the decorator
            // carries this logout's reason over to it.
            logoutCancellation.cancel()
            // Errors here are only logged, so postLogout and the reload still happen.
            try {
                backendInterface.preDestroy()
                logoutUserUseCase.execute()
                destroyBlueIdUseCase.executeAsync()
            } catch (e: Exception) {
                Timber.e(e, "logout")
            }
            // A separate try lets postLogout run even when the store teardown above failed.
            try {
                postLogout.execute()
                backendInterface.destroy()
            } catch (e: Exception) {
                Timber.e(e, "logout")
            }
            // Reached after both try blocks whenever the failures are Exceptions, so the container
            // is reloaded even after a failed teardown.
            withContext(Dispatchers.Main) { dependencyReload.onReloadDependencies() }
        }
    }
}
