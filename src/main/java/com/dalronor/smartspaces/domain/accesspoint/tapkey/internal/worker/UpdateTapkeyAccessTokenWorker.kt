/*
 * Runs the token update use case as background work. An error is logged and returned as retry, so
 * WorkManager repeats the work with linear backoff, and success ends it. Requests need a connected
 * network and carry the same tag as the login worker.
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
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.UpdateTapkeyAccessTokenUseCase
import com.dalronor.util.worker.UniqueWorkParameter
import timber.log.Timber
import java.util.concurrent.TimeUnit

internal class UpdateTapkeyAccessTokenWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    /**
     * Must be assigned before doWork runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var updateTapkeyAccessTokenUseCase: UpdateTapkeyAccessTokenUseCase

    override suspend fun doWork(): WorkerResult {
        Timber.d("do work")
        return when (val response = updateTapkeyAccessTokenUseCase.execute()) {
            is com.dalronor.response.Result.Error -> {
                Timber.e(response.throwable)
                Timber.d("retry worker")
                WorkerResult.retry()
            }
            is com.dalronor.response.Result.Success -> {
                Timber.d("success")
                WorkerResult.success()
            }
        }
    }

    companion object {

        /**
         * Built once when the companion initializes, so every use hands over the same request
         * object and id, unlike the login worker's builder that runs on each call. The
         * createWorkRequest log therefore appears only once.
         */
        val UNIQUE_WORK_PARAMETER = UniqueWorkParameter(
            UpdateTapkeyAccessTokenWorker::class.java.name,
            ExistingWorkPolicy.REPLACE,
            oneTimeWorkRequest()
        )

        internal fun oneTimeWorkRequest(): OneTimeWorkRequest {
            Timber.d("createWorkRequest")
            return OneTimeWorkRequestBuilder<UpdateTapkeyAccessTokenWorker>()
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.MINUTES)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .addTag("DalronorSdkWorker")
                .build()
        }
    }
}
