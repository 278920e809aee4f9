/*
 * Registers a Firebase device token and reports the outcome as a Result.
 */
package com.dalronor.push

import com.dalronor.response.Result

interface PushNotificationController {

    suspend fun registerFirebaseDeviceToken(token: String): Result<Unit>
}
