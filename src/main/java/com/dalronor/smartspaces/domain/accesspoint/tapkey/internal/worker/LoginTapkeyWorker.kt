/*
 * Runs the Tapkey login use case as WorkManager background work. A failed login is logged and
 * returned as retry, and WorkManager reschedules it with a linear ten-minute backoff once the
 * network is connected. The companion builds the request and pairs it with the class name and the
 * REPLACE policy for unique enqueueing.
 */
package com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.worker

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker.Result as WorkerResult
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.LoginTapkeyUseCase
import com.dalronor.util.worker.UniqueWorkParameter
import timber.log.Timber
import java.util.concurrent.TimeUnit

internal class LoginTapkeyWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    /**
     * Must be assigned before doWork runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var loginTapkeyUseCase: LoginTapkeyUseCase

    override suspend fun doWork(): WorkerResult {
        return when (val response = loginTapkeyUseCase.execute()) {
            is com.dalronor.response.Result.Error -> {
                Timber.e(response.throwable)
                Timber.d("retry worker")
                // With LINEAR backoff the wait grows by ten minutes per attempt: about 10, then
                // 20, then 30 minutes.
                WorkerResult.retry()
            }
            is com.dalronor.response.Result.Success -> {
                Timber.d("success")
                WorkerResult.success()
            }
        }
    }

    companion object {
        val CLASS_NAME = LoginTapkeyWorker::class.java.name

        internal fun oneTimeWorkRequest(): OneTimeWorkRequest =
            OneTimeWorkRequestBuilder<LoginTapkeyWorker>()
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.MINUTES)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .addTag("DalronorSdkWorker")
                .build()

        fun uniqueWorkParameter() = UniqueWorkParameter(
            CLASS_NAME,
            ExistingWorkPolicy.REPLACE,
            oneTimeWorkRequest()
        )
    }
}
