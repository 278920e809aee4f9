/*
 * Tells WorkManager how to build the SDK's background workers. The requested class name is matched
 * against five known workers, and the matching worker is built with the app context and
 * parameters. Its use case or data source is then assigned from the SDK's Koin container.
 * Returning null for any other name lets WorkManager fall back to other factories or to its
 * default reflection-based creation.
 */
package com.dalronor.smartspaces.sdk

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.dalronor.blueid.SyncBlueIdWorker
import com.dalronor.smartspaces.backend.RefreshAuthTokenWorker
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.LoginTapkeyUseCase
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.UpdateTapkeyAccessTokenUseCase
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.worker.LoginTapkeyWorker
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.worker.UpdateTapkeyAccessTokenWorker
import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.user.internal.RefreshAuthTokenUseCase
import com.dalronor.tapkey.internal.PollTapkeyTrustServiceUseCase
import com.dalronor.tapkey.internal.PollTapkeyTrustedServiceWorker
import com.dalronor.util.koin.DalronorKoinComponent

/**
 * Takes effect only when installed in WorkManager's Configuration, either directly or through a
 * delegating factory.
 */
public class DalronorSdkWorkerFactory : WorkerFactory(), DalronorKoinComponent {
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? {
        // Matches by fully qualified class name, which is the string WorkManager stores when work
        // is enqueued, so renaming or moving a worker class changes the key.
        return if (workerClassName == LoginTapkeyWorker::class.java.name) {
            LoginTapkeyWorker(
                context = appContext,
                params = workerParameters
            ).apply {
                // Resolved from Koin each time a worker is created; get throws when no definition
                // is registered, so the SDK's Koin modules must be started before WorkManager runs
                // this worker.
                loginTapkeyUseCase = getKoin().get<LoginTapkeyUseCase>()
            }
        } else if (workerClassName == UpdateTapkeyAccessTokenWorker::class.java.name) {
            UpdateTapkeyAccessTokenWorker(
                context = appContext,
                params = workerParameters
            ).apply {
                updateTapkeyAccessTokenUseCase = getKoin().get<UpdateTapkeyAccessTokenUseCase>()
            }
        } else if (workerClassName == PollTapkeyTrustedServiceWorker::class.java.name) {
            PollTapkeyTrustedServiceWorker(
                context = appContext,
                params = workerParameters
            ).apply {
                pollTapkeyTrustServiceUseCase = getKoin().get<PollTapkeyTrustServiceUseCase>()
            }
        } else if (workerClassName == SyncBlueIdWorker::class.java.name) {
            SyncBlueIdWorker(
                context = appContext,
                params = workerParameters
            ).apply {
                blueIDSdkDataSource = getKoin().get<BlueIDSdkDataSource>()
            }
        } else if (workerClassName == RefreshAuthTokenWorker::class.java.name) {
            RefreshAuthTokenWorker(
                context = appContext,
                params = workerParameters
            ).apply {
                refreshAuthTokenUseCase = getKoin().get<RefreshAuthTokenUseCase>()
            }
        } else {
            null
        }
    }
}
