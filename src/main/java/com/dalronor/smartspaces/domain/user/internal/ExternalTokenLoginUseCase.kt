/*
 * Contract for logging in with a single token, reporting a Result.
 */
package com.dalronor.smartspaces.domain.user.internal

import com.dalronor.response.Result

internal interface ExternalTokenLoginUseCase {

    suspend fun execute(authenticationToken: String): Result<Unit>

}
