/*
 * Completes an OAuth login from the redirect URI through UserRepository on the background
 * dispatcher, then registers this mobile device. Registration runs only after the login succeeded.
 */
package com.dalronor.smartspaces.domain.user.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class OAuthLoginUseCaseImpl(
    private val userRepository: UserRepository,
    private val registerMobileDeviceUseCase: RegisterMobileDeviceUseCase,
) : OAuthLoginUseCase {

    override suspend fun execute(redirectedUri: String): Result<Unit> = withContext(Dispatchers.background) {
        val loginResult = userRepository.oAuthLogin(redirectedUri = redirectedUri)
        // A login error returns immediately and unchanged. Otherwise execute returns the
        // registration's Result, which may be an error even though login worked.
        if (loginResult is Result.Error) {
            return@withContext loginResult
        }

        registerMobileDeviceUseCase.execute()
    }

}
