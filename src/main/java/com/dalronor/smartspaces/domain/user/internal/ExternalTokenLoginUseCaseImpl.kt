/*
 * Logs in with an authentication token through UserRepository on the background dispatcher, then
 * registers this mobile device. Registration runs only after a successful login.
 */
package com.dalronor.smartspaces.domain.user.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ExternalTokenLoginUseCaseImpl(
    private val userRepository: UserRepository,
    private val registerMobileDeviceUseCase: RegisterMobileDeviceUseCase,
) : ExternalTokenLoginUseCase {

    override suspend fun execute(authenticationToken: String): Result<Unit> = withContext(Dispatchers.background) {
        val loginResult = userRepository.externalTokenLogin(authenticationToken = authenticationToken)
        // On a login error, registration is skipped and that error is returned. On success,
        // execute returns whatever registration returns, so the login can succeed while execute
        // still reports an error.
        if (loginResult is Result.Error) {
            return@withContext loginResult
        }

        registerMobileDeviceUseCase.execute()
    }

}
