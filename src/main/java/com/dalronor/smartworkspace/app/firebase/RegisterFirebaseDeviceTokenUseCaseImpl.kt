/*
 * When a user is logged in, replaces tagged pending work with a new request from
 * RegisterPushNotificationTokenWorker. When no user is logged in, it does nothing.
 */
package com.dalronor.smartworkspace.app.firebase

import com.dalronor.core.isUserLoggedIn
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.worker.RegisterPushNotificationTokenWorker
import androidx.work.WorkManager

class RegisterFirebaseDeviceTokenUseCaseImpl(
    private val workManager: WorkManager,
    private val userManager: UserManager
) : RegisterFirebaseDeviceTokenUseCase {

    override fun execute() {
        if (!userManager.isUserLoggedIn()) {
            return
        }

        // Work queued earlier under this tag is cancelled before the new request is enqueued.
        workManager.cancelAllWorkByTag("RegisterPushNotificationTokenWorker")
        workManager.enqueue(RegisterPushNotificationTokenWorker.createWorkRequest())
    }
}
