/*
 * Logs a user in to Tapkey in three steps: it refuses if a user is already logged in, fetches an
 * access token, then calls logInAsync with a token tied to the calling coroutine's job. Each
 * failure comes back as an Error instead of a thrown exception.
 */
package com.dalronor.tapkey.internal.user.login

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.GetTapkeyAccessToken
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.IsTapkeyUserLoggedInUseCase
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.LoginTapkeyUseCase
import com.dalronor.tapkey.internal.facade.CancellationTokenFactory
import com.dalronor.tapkey.internal.facade.TapkeyFacade

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.job

import timber.log.Timber

internal class LoginTapkeyUseCaseImpl(
    private val tapkeyFacade: TapkeyFacade,
    private val isTapkeyUserLoggedInUseCase: IsTapkeyUserLoggedInUseCase,
    private val getTapkeyAccessToken: GetTapkeyAccessToken
) : LoginTapkeyUseCase {

    override suspend fun execute(): Result<String> {
        Timber.d("execute")

        // This check comes first, so no access token is fetched when login must be refused; the
        // lookup behind it treats more than one user as an error.
        if (isTapkeyUserLoggedInUseCase.execute()) {
            val login = "already logged in with Tapkey user - Acmeworks does not support multiple logged in Tapkey users!"
            Timber.e(login)
            return Result.Error(IllegalStateException(login))
        }

        // A failed token fetch returns early and keeps the original throwable as the cause.
        val accessToken = when (val result = getTapkeyAccessToken.execute()) {
            is Result.Success -> result.data
            is Result.Error -> return Result.Error("could not login tapkey", result.throwable)
        }

        Timber.d("Tapkey AccessToken received")

        // The token reads the job of the coroutine running execute, so logInAsync sees that
        // coroutine's cancellation when it checks the token.
        val cancellationToken = CancellationTokenFactory.create(coroutineContext.job)

        // The chained onSuccess and onError calls only log the outcome.
        return tapkeyFacade.logInAsync(
            accessToken = accessToken,
            cancellationToken = cancellationToken
        ).onSuccess {
            Timber.d("login tapkey successful with userId: $it")
        }.onError {
            Timber.e(it)
        }
    }
}
