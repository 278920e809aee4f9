/*
 * Declares a suspending use case that yields a TapkeyAccessToken inside Result.
 */
package com.dalronor.smartspaces.domain.accesspoint.tapkey.internal

import com.dalronor.response.Result

interface GetTapkeyAccessToken {
    suspend fun execute(): Result<TapkeyAccessToken>
}
