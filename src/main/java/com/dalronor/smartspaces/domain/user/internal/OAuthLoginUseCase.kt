package com.dalronor.smartspaces.domain.user.internal

import com.dalronor.response.Result

/**
 * The redirect URI is passed on exactly as received.
 */
internal interface OAuthLoginUseCase {

    /**
     * Execute that logs in a user using OAuth redirect,
     * then returns Result.Error if failed, else the result of registering this device.
     */
    suspend fun execute(redirectedUri: String): Result<Unit>

}
