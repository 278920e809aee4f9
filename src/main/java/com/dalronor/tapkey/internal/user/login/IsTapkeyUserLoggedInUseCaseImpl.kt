/*
 * Returns true when the logged-in user lookup's dataOrNull holds a user. An empty user list yields
 * Success(null) and so false.
 */
package com.dalronor.tapkey.internal.user.login

import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.IsTapkeyUserLoggedInUseCase
import com.dalronor.tapkey.internal.user.GetLoggedInTapkeyUserUseCase

internal class IsTapkeyUserLoggedInUseCaseImpl(
    private val getLoggedInTapkeyUserUseCase: GetLoggedInTapkeyUserUseCase
) : IsTapkeyUserLoggedInUseCase {

    override fun execute(): Boolean = getLoggedInTapkeyUserUseCase.execute().dataOrNull != null
}
