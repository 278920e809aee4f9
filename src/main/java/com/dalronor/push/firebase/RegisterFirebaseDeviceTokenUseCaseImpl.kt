/*
 * Passes the Firebase token straight to mobile device registration as its push notification token.
 * It returns that Result unchanged.
 */
package com.dalronor.push.firebase

import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.device.internal.RegisterMobileDeviceUseCase

class RegisterFirebaseDeviceTokenUseCaseImpl(
    private val registerMobileDeviceUseCase: RegisterMobileDeviceUseCase
) : RegisterFirebaseDeviceTokenUseCase {

    override suspend fun execute(token: String): Result<Unit> {
        return registerMobileDeviceUseCase.execute(pushNotificationToken = token)
    }
}
