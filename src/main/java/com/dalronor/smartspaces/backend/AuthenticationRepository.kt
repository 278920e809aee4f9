/*
 * Handles signing in to the backend and keeping its auth token fresh. The username/password,
 * external-token and OAuth-redirect logins each refuse to run when already logged in, then pass
 * their token result to handleLoginResult. That step marks the backend as initializing and then
 * either stores the token in observableAuthToken or reports a login failure. refresh reads the
 * stored token and exchanges its refresh token for a new one, retrying only while the old token
 * has expired and forcing a logout once the retries run out.
 */
package com.dalronor.smartspaces.backend

import com.dalronor.encryption.EncryptionRepository
import com.dalronor.observable.Cancellation
import com.dalronor.observable.MutableObservableData
import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.model.AuthToken
import com.dalronor.smartspaces.backend.model.ExternalToken
import com.dalronor.smartspaces.backend.model.LoginData
import com.dalronor.smartspaces.backend.model.RefreshToken
import com.dalronor.smartspaces.backend.observables.ObservableAuthToken
import com.dalronor.smartspaces.backend.observables.ObservableBackendStatus
import com.dalronor.smartspaces.backend.transport.RestApi
import com.dalronor.smartspaces.domain.user.internal.RefreshAuthTokenResult
import com.dalronor.util.couroutine.BackgroundDispatcher
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import timber.log.Timber

/**
 * Serves as the RefreshAuthToken implementation; heavy work runs on the background dispatcher
 * unless another dispatcher is passed in.
 */
class AuthenticationRepository(
    private val clientId: String,
    private val observableAuthToken: ObservableAuthToken,
    private val cancellation: Cancellation,
    private val restApi: RestApi,
    private val observableBackendStatus: ObservableBackendStatus,
    private val encryptionRepository: EncryptionRepository,
    private val dispatcher: CoroutineDispatcher = with(BackgroundDispatcher) { Dispatchers.background }
) : RefreshAuthToken {

    // Recursive retry: with the default limit, calls run with 3, 2 and 1, and the call with 0
    // forces a logout without another request.
    private suspend fun exchangeToken(authToken: AuthToken, retryLimit: Int = 3): RefreshAuthTokenResult =
        withContext(dispatcher) {
            if (retryLimit <= 0) {
                observableBackendStatus.onForceLogout("renewal of auth token failed 3 times")
                return@withContext RefreshAuthTokenResult.Failure.CouldNotRefresh.ForceLogout
            }
            when (val result: Result<AuthToken> = restApi.exchangeToken(RefreshToken(authToken.refreshToken, clientId))) {
                is Result.Success -> {
                    observableAuthToken.setAuthToken(result.data)
                    RefreshAuthTokenResult.Success
                }
                is Result.Error -> {
                    Timber.e(result.throwable)
                    // A failed exchange while the old token is still valid stops at once, since
                    // that token can still be used.
                    if (!authToken.isExpired()) {
                        return@withContext RefreshAuthTokenResult.Failure.CouldNotRefresh.AuthTokenNotYetExpired
                    }
                    // Retries only for an expired token, with the same token and one fewer
                    // attempt.
                    exchangeToken(authToken, retryLimit - 1)
                }
            }
        }

    override fun forceLogout(message: String) {
        observableBackendStatus.onForceLogout(message)
    }

    internal suspend fun usernamePasswordLogin(username: String, password: String): Result<Unit> {
        // Checked before any network call, so a second login never replaces the current session.
        if (observableBackendStatus.alreadyLoggedIn()) {
            return Result.Error("Already logged in")
        }

        Timber.d("Logging user '$username'")
        return restApi.usernamePasswordLogin(LoginData(username, password, clientId))
            .let { result ->
                handleLoginResult(result)
            }
    }

    private suspend fun checkExternalTokenSuspend(authenticationToken: String): Boolean {
        val observable = MutableObservableData<Boolean>()
        // The handler is built and started on the main thread; its answer comes back through the
        // observable, not as a return value.
        withContext(Dispatchers.Main.immediate) {
            ExternalTokenHandler(
                encryptionRepository,
                authenticationToken,
                observable
            ).checkToken()
        }
        // Suspends until the handler posts its first value, tied to the repository's cancellation.
        return observable.asFlow(cancellation).first()
    }

    internal suspend fun externalTokenLogin(authenticationToken: String): Result<Unit> {
        if (observableBackendStatus.alreadyLoggedIn()) {
            return Result.Error("Already logged in")
        }
        // A false check ends the call with Success(Unit) and no server login.
        if (checkExternalTokenSuspend(authenticationToken).not()) {
            return Result.Success(Unit)
        }

        // The external token is saved under the "external_pre_shared_auth_token" entry only after
        // the server login succeeds.
        return restApi.oAuthLogin(ExternalToken(authenticationToken, clientId))
            .let { result ->
                handleLoginResult(result)
            }
            .onSuccess { encryptionRepository.getData("external_pre_shared_auth_token").postValue(authenticationToken) }
    }

    private fun handleLoginResult(result: Result<AuthToken>): Result<Unit> {
        // Runs before the result is inspected, so both success and failure pass through the
        // initializing state.
        observableBackendStatus.initializing()
        when (result) {
            is Result.Success -> observableAuthToken.setAuthToken(result.data)
            is Result.Error -> observableBackendStatus.onLoginFail(result.throwable.message ?: "Login failed")
        }
        return result.mapToUnit()
    }

    // Returns false when no token is stored, not only when the token is still valid.
    override fun isTokenExpired(): Boolean = observableAuthToken.tokenOrNull()?.isExpired() == true

    internal fun oAuthLogin(redirectedUri: String): Result<Unit> {
        if (observableBackendStatus.alreadyLoggedIn()) {
            return Result.Error("Already logged in")
        }
        // Parses the token from the redirect URI; any parse error is wrapped as OAuthLoginError,
        // with "unknown" when it has no message.
        return handleLoginResult(AuthToken.from(redirectedUri)).mapError {
            OAuthLoginError(it.message ?: "unknown", it)
        }
    }

    override suspend fun refresh(): RefreshAuthTokenResult {
        // Without a stored token no request is made.
        val token = observableAuthToken.tokenOrNull() ?: return RefreshAuthTokenResult.Failure.AuthTokenNotAvailable
        return exchangeToken(token)
    }

    companion object
}
