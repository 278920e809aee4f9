/*
 * Logs the currently signed-in Tapkey user out, running on the background dispatcher. It first
 * asks GetLoggedInTapkeyUserUseCase for the user. If nobody is signed in it reports success, and
 * if the lookup fails it returns that error unchanged. Otherwise it calls the facade's logout with
 * a cancellation token made from the current coroutine's job, then logs and returns the facade's
 * result.
 */
package com.dalronor.tapkey.internal.user.logout

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.LogoutTapkeyUseCase
import com.dalronor.tapkey.internal.facade.CancellationTokenFactory
import com.dalronor.tapkey.internal.facade.TapkeyFacade
import com.dalronor.tapkey.internal.user.GetLoggedInTapkeyUserUseCase
import com.dalronor.tapkey.internal.user.TapkeyUser
import com.dalronor.util.couroutine.BackgroundDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext
import timber.log.Timber

internal class LogoutTapkeyUseCaseImpl(
    private val tapkeyFacade: TapkeyFacade,
    private val getLoggedInTapkeyUserUseCase: GetLoggedInTapkeyUserUseCase
) : LogoutTapkeyUseCase {

    /**
     * The with(BackgroundDispatcher) block brings the Dispatchers.background extension into scope,
     * so the whole body runs off the caller's thread.
     */
    override suspend fun execute(): Result<Unit> = withContext(with(BackgroundDispatcher) { Dispatchers.background }) {
        val loggedInUser: TapkeyUser = when (val result = getLoggedInTapkeyUserUseCase.execute()) {
            // nobody is logged in, so there is nothing to log out
            is Result.Success -> result.data ?: return@withContext Result.Success(Unit)
            is Result.Error -> return@withContext result
        }

        Timber.d("try logging out user: ${loggedInUser.id}")
        tapkeyFacade.logOutAsync(
            tapkeyUser = loggedInUser,
            cancellationToken = CancellationTokenFactory.create(coroutineContext.job)
        ).onSuccess {
            Timber.d("successfully logged out user from tapkey")
        }.onError {
            // A failure is only logged here; the same error Result is still the value returned to
            // the caller.
            Timber.e(it)
        }
    }
}
