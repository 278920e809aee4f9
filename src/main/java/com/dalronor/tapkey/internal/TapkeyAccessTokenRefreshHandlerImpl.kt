/*
 * Answers Tapkey's token refresh callbacks without refreshing inline. refreshAuthenticationAsync
 * returns an already failed task, and onRefreshFailed enqueues UpdateTapkeyAccessTokenWorker as
 * unique work.
 */
package com.dalronor.tapkey.internal

import androidx.work.WorkManager
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.worker.UpdateTapkeyAccessTokenWorker
import com.dalronor.util.worker.enqueueUniqueWork
import com.zallevo.mobile.error.TkException
import auth.TapkeyAccessTokenRefreshHandler
import tasks.CancellationToken
import tasks.Deferred
import tasks.Task2
import timber.log.Timber

class TapkeyAccessTokenRefreshHandlerImpl(
    private val workManager: WorkManager,
) : TapkeyAccessTokenRefreshHandler {
    override fun onRefreshFailed(userId: String) {
        Timber.d("onRefreshFailed for userId: $userId")
        // Enqueued under the fixed UNIQUE_WORK_PARAMETER, so repeated failures share one work
        // name.
        this@TapkeyAccessTokenRefreshHandlerImpl.workManager.enqueueUniqueWork(UpdateTapkeyAccessTokenWorker.UNIQUE_WORK_PARAMETER)
    }

    // Always rejects the refresh; onRefreshFailed schedules the token update worker.
    override fun refreshAuthenticationAsync(userId: String, cancellationToken: CancellationToken): Task2<String> {
        Timber.i("refreshAuthenticationAsync, userId = $userId, cancellationToken = $cancellationToken")
        // The Deferred is failed before its task is returned, so callers get an already completed
        // error and the cancellation token is never consulted.
        return Deferred<String>().also {
            it.setError(TkException("AuthenticationErrorCodes.TokenRefreshFailed"))
        }.task
    }
}
