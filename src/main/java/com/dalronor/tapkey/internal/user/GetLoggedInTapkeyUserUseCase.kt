/*
 * Looks up the one logged-in Tapkey user, if any.
 */
package com.dalronor.tapkey.internal.user

import com.dalronor.response.Result

internal interface GetLoggedInTapkeyUserUseCase {
    fun execute(): Result<TapkeyUser?>
}
