/*
 * Contract for registering a Firebase push token and returning a Result.
 */
package com.dalronor.push.firebase

import com.dalronor.response.Result

interface RegisterFirebaseDeviceTokenUseCase {

    suspend fun execute(token: String): Result<Unit>
}
