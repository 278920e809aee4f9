package com.dalronor.push.internal

import com.dalronor.push.PushNotificationController
import com.dalronor.push.firebase.RegisterFirebaseDeviceTokenUseCase
import com.dalronor.response.Result
import com.dalronor.response.internal.reportException

class PushNotificationControllerImpl(
    private val registerFirebaseDeviceTokenUseCase: RegisterFirebaseDeviceTokenUseCase
) : PushNotificationController {

    override suspend fun registerFirebaseDeviceToken(token: String): Result<Unit> {
        // An Exception thrown by the use case becomes Result.Error, so callers receive a Result.
        val result = try {
            registerFirebaseDeviceTokenUseCase.execute(token = token)
        } catch (exception: Exception) {
            Result.Error(exception)
        }
        // Reporting runs on both outcomes, whether returned or caught.
        return result.reportException()
    }
}
