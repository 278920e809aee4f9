/*
 * Logs a user in by username and password, then registers the mobile device, running both on the
 * background dispatcher.
 */
package com.dalronor.smartspaces.domain.user.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UsernamePasswordLoginUseCaseImpl(
    private val userRepository: UserRepository,
    private val registerMobileDeviceUseCase: RegisterMobileDeviceUseCase,
) : UsernamePasswordLoginUseCase {

    override suspend fun execute(username: String, password: String): Result<Unit> = withContext(Dispatchers.background) {
        val result = userRepository.usernamePasswordLogin(username, password)
        // A login error is returned unchanged without registering the device; otherwise the
        // registration result is what the caller gets.
        if (result is Result.Error) {
            return@withContext result
        }
        registerMobileDeviceUseCase.execute()
    }
}
