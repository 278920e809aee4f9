/*
 * Returns the single logged-in Tapkey user from the facade's user list. More than one user gives
 * an Error; otherwise it returns Success holding the first user, or null when the list is empty.
 */
package com.dalronor.tapkey.internal.user

import com.dalronor.response.Result
import com.dalronor.tapkey.internal.facade.TapkeyFacade

internal class GetLoggedInTapkeyUserUseCaseImpl(
    private val tapkeyFacade: TapkeyFacade
) : GetLoggedInTapkeyUserUseCase {

    override fun execute(): Result<TapkeyUser?> {
        val users = tapkeyFacade.getUsers()
        return when {
            users.size > 1 -> {
                val exception = IllegalStateException("${users.size} tapkey users logged in, but max 1 is allowed!")
                Result.Error(exception)
            }
            else -> {
                Result.Success(users.firstOrNull())
            }
        }
    }
}
