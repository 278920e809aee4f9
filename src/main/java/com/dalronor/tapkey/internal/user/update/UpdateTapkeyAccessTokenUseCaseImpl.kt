/*
 * Hands a fresh access token to the Tapkey SDK for the signed-in user. The user is resolved first
 * and the token is fetched only after that, so no token is requested when the user lookup fails.
 * Unlike logout, having no signed-in user is an error here. Failures from either lookup are
 * wrapped in a new Error that keeps the original throwable. This runs on the caller's dispatcher.
 */
package com.dalronor.tapkey.internal.user.update

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.GetTapkeyAccessToken
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.TapkeyAccessToken
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.UpdateTapkeyAccessTokenUseCase
import com.dalronor.tapkey.internal.facade.TapkeyFacade
import com.dalronor.tapkey.internal.user.GetLoggedInTapkeyUserUseCase
import com.dalronor.tapkey.internal.user.TapkeyUser
import timber.log.Timber

internal class UpdateTapkeyAccessTokenUseCaseImpl(
    private val tapkeyFacade: TapkeyFacade,
    private val getLoggedInTapkeyUserUseCase: GetLoggedInTapkeyUserUseCase,
    private val getTapkeyAccessToken: GetTapkeyAccessToken
) : UpdateTapkeyAccessTokenUseCase {

    override suspend fun execute(): Result<Unit> {
        // A null user becomes an IllegalStateException error and returns early, before
        // getTapkeyAccessToken is called.
        val tapkeyUser: TapkeyUser = when (val userResult = getLoggedInTapkeyUserUseCase.execute()) {
            is Result.Success -> userResult.data
                ?: return Result.Error(IllegalStateException("can not update accesstoken because no user is logged in"))
            is Result.Error -> return Result.Error("could not update tapkey accesstoken", userResult.throwable)
        }

        return when (val tokenResult = getTapkeyAccessToken.execute()) {
            is Result.Success -> {
                val accessToken: TapkeyAccessToken = tokenResult.data
                Timber.d("set (update) new accesstoken")
                // The facade's Result is returned as is, so an SDK failure reaches the caller
                // without being wrapped.
                tapkeyFacade.updateAccessToken(tapkeyUser, accessToken)
            }
            is Result.Error -> Result.Error("could not update tapkey accesstoken", tokenResult.throwable)
        }
    }
}
