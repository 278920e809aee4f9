/*
 * Background job that runs the token refresh use case and maps its Failure or Success to the
 * WorkManager result. The companion builds one periodic request that repeats every 24 hours, needs
 * a connected network and carries a shared tag. The request is enqueued under a unique name with
 * the KEEP policy.
 */
package com.dalronor.smartspaces.backend

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.dalronor.smartspaces.domain.user.internal.RefreshAuthTokenResult
import com.dalronor.smartspaces.domain.user.internal.RefreshAuthTokenUseCase
import com.dalronor.util.worker.PeriodicWorkParameter
import com.dalronor.util.worker.enqueueUniquePeriodicWork
import java.util.concurrent.TimeUnit
import timber.log.Timber

class RefreshAuthTokenWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    /**
     * This must be assigned before doWork runs, because reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var refreshAuthTokenUseCase: RefreshAuthTokenUseCase

    override suspend fun doWork(): Result {
        Timber.i("do Work RefreshAuthTokenWorker")

        val result = refreshAuthTokenUseCase.execute()

        Timber.i(result.toString())

        return when (result) {
            is RefreshAuthTokenResult.Failure -> Result.failure()
            is RefreshAuthTokenResult.Success -> Result.success()
        }
    }

    companion object {
        private val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        /**
         * The 15-minute flex lets each run happen within the last 15 minutes of its 24-hour
         * interval.
         */
        private val periodicWorkRequest = PeriodicWorkRequestBuilder<RefreshAuthTokenWorker>(24, TimeUnit.HOURS, 15, TimeUnit.MINUTES)
            .setConstraints(constraints)
            .addTag("DalronorSdkWorker")
            .build()

        /**
         * The unique name is the class name plus "-Periodic". With KEEP, an already enqueued job
         * of that name stays and this request is dropped.
         */
        private val periodicWorkParameter: PeriodicWorkParameter = PeriodicWorkParameter(
            "${RefreshAuthTokenWorker::class.java.name}-Periodic",
            ExistingPeriodicWorkPolicy.KEEP,
            periodicWorkRequest
        )

        /**
         * Because of KEEP, calling this on every start does not reset the existing schedule.
         */
        fun enqueueUniquePeriodicWork(workManager: WorkManager) {
            workManager.enqueueUniquePeriodicWork(periodicWorkParameter)
        }
    }
}
