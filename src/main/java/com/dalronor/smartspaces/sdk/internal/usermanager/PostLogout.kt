package com.dalronor.smartspaces.sdk.internal.usermanager

import android.content.Context
import androidx.work.WorkManager
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.LogoutTapkeyUseCase
import com.dalronor.smartspaces.sdk.internal.ActivityLifecycleCallbacks
import com.dalronor.smartspaces.sdk.internal.BlueIdActivityLifecycleCallbacks
import com.dalronor.smartspaces.sdk.internal.RefreshAuthTokenLifecycleCallbacks
import com.dalronor.smartspaces.sdk.internal.TapkeyActivityLifecycleCallbacksImpl

/** What a logout ends besides the session's stores. */
internal interface PostLogout {
    suspend fun execute()
}

/** Logs the lock SDK's user out, cancels the session's work (the SDK's tagged works) and removes the activity hooks. */
internal class PostLogoutImpl(
    private val context: Context,
    private val logoutTapkeyUseCase: LogoutTapkeyUseCase,
    private val workManager: WorkManager,
    private val tapkeyCallbacks: TapkeyActivityLifecycleCallbacksImpl,
    private val refreshAuthTokenCallbacks: RefreshAuthTokenLifecycleCallbacks,
    private val blueIdCallbacks: BlueIdActivityLifecycleCallbacks,
) : PostLogout {
    override suspend fun execute() {
        logoutTapkeyUseCase.execute()
        workManager.cancelAllWorkByTag("DalronorSdkWorker")
        ActivityLifecycleCallbacks.uninstall(context, tapkeyCallbacks, refreshAuthTokenCallbacks, blueIdCallbacks)
    }
}
