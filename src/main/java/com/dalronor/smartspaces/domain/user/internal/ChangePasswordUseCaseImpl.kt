/*
 * Changes the password by switching to the background dispatcher and handing both passwords
 * unchanged to UserRepository, whose Result is returned as is.
 */
package com.dalronor.smartspaces.domain.user.internal

import com.dalronor.response.Result
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ChangePasswordUseCaseImpl(
    private val userRepository: UserRepository
) : ChangePasswordUseCase {

    /**
     * No checks happen here, so any input reaches the repository.
     */
    override suspend fun execute(currentPassword: String, newPassword: String): Result<Unit> = withContext(Dispatchers.background) {
        return@withContext userRepository.changePassword(
            currentPassword = currentPassword,
            newPassword = newPassword
        )
    }

}
