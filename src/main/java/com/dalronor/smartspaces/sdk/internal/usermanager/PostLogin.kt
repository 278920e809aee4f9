package com.dalronor.smartspaces.sdk.internal.usermanager

import android.content.Context
import androidx.work.WorkManager
import com.dalronor.blueid.SyncBlueIdWorker
import com.dalronor.smartspaces.backend.RefreshAuthTokenWorker
import com.dalronor.smartspaces.sdk.internal.ActivityLifecycleCallbacks
import com.dalronor.smartspaces.sdk.internal.BlueIdActivityLifecycleCallbacks
import com.dalronor.smartspaces.sdk.internal.RefreshAuthTokenLifecycleCallbacks
import com.dalronor.smartspaces.sdk.internal.TapkeyActivityLifecycleCallbacksImpl
import com.dalronor.util.worker.enqueueUniquePeriodicWork

/** What a session needs once it is Ready. */
internal interface PostLogin {
    fun execute()
}

/**
 * Installs the activity hooks (lock SDK login, the other SDK's init and sync, the expired-token
 * logout) and enqueues the periodic token refresh and sync; PostLogout undoes both.
 */
internal class PostLoginImpl(
    private val context: Context,
    private val workManager: WorkManager,
    private val tapkeyCallbacks: TapkeyActivityLifecycleCallbacksImpl,
    private val refreshAuthTokenCallbacks: RefreshAuthTokenLifecycleCallbacks,
    private val blueIdCallbacks: BlueIdActivityLifecycleCallbacks,
) : PostLogin {
    override fun execute() {
        ActivityLifecycleCallbacks.install(context, tapkeyCallbacks, refreshAuthTokenCallbacks, blueIdCallbacks)
        RefreshAuthTokenWorker.enqueueUniquePeriodicWork(workManager)
        workManager.enqueueUniquePeriodicWork(SyncBlueIdWorker.periodicWorkParameter)
    }
}
