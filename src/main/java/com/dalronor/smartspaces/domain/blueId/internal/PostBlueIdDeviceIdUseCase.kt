/*
 * Contract for registering a BlueID device id, with the outcome reported as a Result.
 */
package com.dalronor.smartspaces.domain.blueId.internal

import com.dalronor.response.Result

interface PostBlueIdDeviceIdUseCase {
    
    suspend fun execute(blueIdDeviceId: String): Result<Unit>
}
