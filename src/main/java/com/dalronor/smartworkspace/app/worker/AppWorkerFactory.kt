/*
 * A WorkManager factory that builds RegisterPushNotificationTokenWorker and fills in its
 * dependencies from Koin. Every other worker class is left to WorkManager's default creation.
 */
package com.dalronor.smartworkspace.app.worker

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.dalronor.core.firebase.FirebaseRepository
import com.dalronor.push.PushNotificationController
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Custom WorkerFactory implementation which is aware of the App's dependencies
 */
class AppWorkerFactory : WorkerFactory(), KoinComponent {

    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? {
        // Matching is on the fully qualified class name, and returning null for any other name
        // lets WorkManager fall back to its default reflective creation.
        return when (workerClassName) {
            RegisterPushNotificationTokenWorker::class.java.name -> {
                RegisterPushNotificationTokenWorker(
                    appContext,
                    workerParameters
                ).also { worker ->
                    worker.pushNotificationController = get<PushNotificationController>()
                    // Both lateinit fields must be set here, before WorkManager calls doWork, or
                    // reading them throws.
                    worker.firebaseRepository = get<FirebaseRepository>()
                }
            }
            else -> null
        }
    }
}
