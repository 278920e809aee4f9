/*
 * A WorkManager coroutine worker that calls the data source's synchronize and maps its outcome to
 * a WorkManager success or failure. The companion builds one shared periodic request that runs
 * every 8 hours with a 15 minute flex, only on a connected network. It wraps that request with a
 * unique name and the KEEP policy in periodicWorkParameter, which the data source enqueues after a
 * successful initialize. The data source field must be assigned before doWork runs.
 */
package com.dalronor.blueid

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkerParameters
import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.util.worker.PeriodicWorkParameter
import java.util.concurrent.TimeUnit
import timber.log.Timber

class SyncBlueIdWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    companion object {
        private val constraints: Constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        /**
         * With an 8 hour interval and a 15 minute flex, each run may start within the last 15
         * minutes of its 8 hour period.
         */
        private val periodicWorkRequest =
            PeriodicWorkRequest.Builder(
                SyncBlueIdWorker::class.java,
                8,
                TimeUnit.HOURS,
                15,
                TimeUnit.MINUTES
            )
                .setConstraints(constraints)
                .addTag("DalronorSdkWorker")
                .build()

        /**
         * The unique name is the class name plus "-Periodic", so enqueuing again under KEEP leaves
         * an existing schedule in place.
         */
        val periodicWorkParameter: PeriodicWorkParameter =
            PeriodicWorkParameter(
                SyncBlueIdWorker::class.java.name + "-Periodic",
                ExistingPeriodicWorkPolicy.KEEP,
                periodicWorkRequest
            )
    }

    /**
     * This class never assigns it, so it has to be set from outside before doWork; reading it
     * unset throws UninitializedPropertyAccessException.
     */
    lateinit var blueIDSdkDataSource: BlueIDSdkDataSource

    override suspend fun doWork(): Result {
        Timber.i("do Work SyncBlueIdWorker")
        Timber.d("call synchronize")
        val result = blueIDSdkDataSource.synchronize()
        Timber.d("$result")
        // An Error maps to failure rather than retry, so a failed sync is not retried early and
        // waits for the next periodic run.
        return when (result) {
            is com.dalronor.response.Result.Success -> Result.success()
            is com.dalronor.response.Result.Error -> Result.failure()
        }
    }
}
