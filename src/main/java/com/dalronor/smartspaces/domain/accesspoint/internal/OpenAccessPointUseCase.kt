/*
 * Declares the suspending operation that opens an access point and reports the outcome as a
 * Result.
 */
package com.dalronor.smartspaces.domain.accesspoint.internal

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint

interface OpenAccessPointUseCase {
    suspend fun execute(accessPoint: AccessPoint): Result<Unit>
}
