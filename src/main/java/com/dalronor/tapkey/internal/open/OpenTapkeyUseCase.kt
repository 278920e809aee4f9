/*
 * Opens the lock at an access point, returning a Result.
 */
package com.dalronor.tapkey.internal.open

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint

internal interface OpenTapkeyUseCase {
    suspend fun execute(accessPoint: AccessPoint): Result<Unit>
}
