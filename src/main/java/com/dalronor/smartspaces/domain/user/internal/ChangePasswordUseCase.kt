/*
 * Contract that takes the current and new password and returns a Result.
 */
package com.dalronor.smartspaces.domain.user.internal

import com.dalronor.response.Result

internal interface ChangePasswordUseCase {

    suspend fun execute(currentPassword: String, newPassword: String): Result<Unit>

}
