package com.dalronor.smartworkspace.app.firebase

import com.dalronor.core.isUserLoggedIn
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.worker.RegisterPushNotificationTokenWorker
import u3.x_2

class RegisterFirebaseDeviceTokenUseCaseImpl(
    private val workManager: x_2,
    private val userManager: UserManager
) : RegisterFirebaseDeviceTokenUseCase {

    /**
     * Nothing is scheduled while no user is logged in; the worker needs one.
     */
    override fun execute() {
        if (!userManager.isUserLoggedIn()) {
            return
        }

        workManager.c("RegisterPushNotificationTokenWorker")
        workManager.e(RegisterPushNotificationTokenWorker.createWorkRequest())
    }
}
