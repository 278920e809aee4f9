/*
 * Runs the Tapkey trust-service poll as a WorkManager job and builds the requests that schedule
 * it. The companion shares one network constraint and one tag between two requests. The one-time
 * request is chained after the login worker, and the 8-hourly periodic request is registered under
 * a unique name. doWork calls the injected use case and turns its Result into a WorkManager
 * outcome, so pollTapkeyTrustServiceUseCase must be set before the worker runs.
 */
package com.dalronor.tapkey.internal

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkerParameters
import com.dalronor.response.Result
import com.dalronor.util.worker.PeriodicWorkParameter
import timber.log.Timber
import java.util.concurrent.TimeUnit

class PollTapkeyTrustedServiceWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    /**
     * Must be assigned before doWork runs; reading it while unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pollTapkeyTrustServiceUseCase: PollTapkeyTrustServiceUseCase

    override suspend fun doWork(): ListenableWorker.Result {
        Timber.i("do work PollTapkeyTrustedServiceWorker")
        // An error becomes failure(), not retry(), so WorkManager does not rerun this attempt; the
        // periodic job simply waits for its next period.
        return when (val result = pollTapkeyTrustServiceUseCase.execute()) {
            is com.dalronor.response.Result.Success -> {
                Timber.d("success")
                ListenableWorker.Result.success()
            }
            is com.dalronor.response.Result.Error -> {
                Timber.e(result.throwable)
                ListenableWorker.Result.failure()
            }
        }
    }

    companion object {

        private val REPEAT_INTERVAL_TIME_UNIT = TimeUnit.HOURS
        private val FLEX_INTERVAL_TIME_UNIT = TimeUnit.MINUTES
        /**
         * Both requests run only while a network connection is available.
         */
        private val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        fun oneTimeWorkRequest(): OneTimeWorkRequest {
            Timber.d("createOneTimeWorkRequest")
            return OneTimeWorkRequest.Builder(PollTapkeyTrustedServiceWorker::class.java)
                .setConstraints(constraints)
                .addTag("DalronorSdkWorker")
                .build()
        }

        fun periodicWorkParameter(): PeriodicWorkParameter {
            return PeriodicWorkParameter(
                "${PollTapkeyTrustedServiceWorker::class.java.name}-Periodic",
                ExistingPeriodicWorkPolicy.REPLACE,
                periodicWorkRequest()
            )
        }

        internal fun periodicWorkRequest(): PeriodicWorkRequest {
            Timber.d("createPeriodicWorkRequest")
            // Repeats every 8 hours with a 15-minute flex, so each run may happen in the last 15
            // minutes of its period, roughly between 7h45 and 8h after the period starts.
            return PeriodicWorkRequest.Builder(
                PollTapkeyTrustedServiceWorker::class.java, 8, REPEAT_INTERVAL_TIME_UNIT,
                15, FLEX_INTERVAL_TIME_UNIT
            )
                .setConstraints(constraints)
                .addTag("DalronorSdkWorker")
                .build()
        }
    }
}
