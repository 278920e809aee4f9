package com.dalronor.push.internal

import com.dalronor.push.PushNotificationController
import com.dalronor.push.firebase.RegisterFirebaseDeviceTokenUseCase
import com.dalronor.response.Result
import com.dalronor.response.internal.reportException
import kotlin.coroutines.cancellation.CancellationException

class PushNotificationControllerImpl(
    private val registerFirebaseDeviceTokenUseCase: RegisterFirebaseDeviceTokenUseCase
) : PushNotificationController {

    override suspend fun registerFirebaseDeviceToken(token: String): Result<Unit> {
        // An Exception thrown by the use case becomes Result.Error, so callers receive a Result;
        // cancellation is rethrown so it propagates to the caller.
        val result = try {
            registerFirebaseDeviceTokenUseCase.execute(token = token)
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            Result.Error(exception)
        }
        // Reporting runs on both outcomes, whether returned or caught.
        return result.reportException()
    }
}
