/*
 * Contract for deleting the push token, with the outcome as a Result.
 */
package com.dalronor.core.firebase

import com.dalronor.response.Result

interface DeletePushTokenUseCase {
    suspend fun execute(): Result<Unit>
}
