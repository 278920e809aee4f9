/*
 * A coroutine worker that fetches the Firebase device token and sends it to the backend through
 * the push notification controller. createWorkRequest builds the one-time request to enqueue. The
 * worker's two lateinit dependencies must be assigned by the creating factory before doWork runs.
 * The result of doWork decides whether WorkManager finishes the work, retries it with backoff or
 * gives up.
 */
package com.dalronor.smartworkspace.app.worker

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkRequest
import androidx.work.WorkerParameters
import com.dalronor.core.firebase.FirebaseRepository
import com.dalronor.push.PushNotificationController
import timber.log.Timber
import java.util.concurrent.TimeUnit

class RegisterPushNotificationTokenWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    companion object {

        fun createWorkRequest(): WorkRequest {
            return OneTimeWorkRequest.Builder(RegisterPushNotificationTokenWorker::class.java).apply {
                // Linear backoff grows the wait by 10 minutes per attempt, so retries come after
                // about 10, 20, 30 minutes and so on.
                setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.MINUTES)
                // The request waits until a network connection is available.
                setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                addTag("RegisterPushNotificationTokenWorker")
            }.build()
        }
    }

    internal lateinit var pushNotificationController: PushNotificationController
    internal lateinit var firebaseRepository: FirebaseRepository

    override suspend fun doWork(): ListenableWorker.Result {
        // A missing token is not retried, because the Error branch falls through to failure().
        when (val deviceTokenResult = firebaseRepository.getDeviceToken()) {
            is com.dalronor.response.Result.Error -> {
                Timber.d("no firebase device token available")
            }
            is com.dalronor.response.Result.Success -> {
                val deviceToken = deviceTokenResult.data
                when (val updateResult =
                    pushNotificationController.registerFirebaseDeviceToken(deviceToken)) {
                    is com.dalronor.response.Result.Success -> {
                        Timber.d("successfully transmitted firebase device token ($deviceToken) to backend")
                        return ListenableWorker.Result.success()
                    }
                    is com.dalronor.response.Result.Error -> {
                        Timber.d(
                            "error while transmitting firebase device token, schedule a retry, reason: ${updateResult.throwable}"
                        )
                        // Only a failed upload is retried, using the backoff set in
                        // createWorkRequest.
                        return ListenableWorker.Result.retry()
                    }
                }
            }
        }

        return ListenableWorker.Result.failure()
    }
}
