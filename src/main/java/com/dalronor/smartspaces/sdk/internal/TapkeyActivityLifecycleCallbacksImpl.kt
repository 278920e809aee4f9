/*
 * Checks, on a coroutine each time an Activity starts, whether a Tapkey login is needed and, if
 * so, enqueues the login worker. A login is needed only when the user manager status is Ready, the
 * Tapkey user is not logged in, and no unique work under the login worker's name is blocked,
 * enqueued or running.
 */
package com.dalronor.smartspaces.sdk.internal

import android.app.Activity
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.IsTapkeyUserLoggedInUseCase
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.worker.LoginTapkeyWorker
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.tapkey.internal.EnqueueTapkeyWorker
import com.dalronor.util.couroutine.BackgroundDispatcher
import androidx.work.WorkInfo
import androidx.work.WorkManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/**
 * Observes Activity start events and enqueues the Tapkey login worker if the [userManager] status is ready,
 * the Tapkey user is not logged in and no login work is scheduled yet.
 */
class TapkeyActivityLifecycleCallbacksImpl(
    private val isTapkeyUserLoggedInUseCase: IsTapkeyUserLoggedInUseCase,
    private val userManager: Lazy<UserManager>,
    private val workManager: WorkManager,
    private val coroutineScope: CoroutineScope = CoroutineScope(with(BackgroundDispatcher) { Dispatchers.background })
) : ActivityLifecycleCallbacks {

    // Reads only the first WorkInfo. An empty list, an exception or a wait past 2 seconds gives
    // null, which counts as not scheduled.
    private fun hasWorkScheduled(workManager: WorkManager): Boolean {
        val nonTerminalStates = arrayOf(WorkInfo.State.BLOCKED, WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING)
        return try {
            workManager.getWorkInfosForUniqueWork(LoginTapkeyWorker.CLASS_NAME).get(2, TimeUnit.SECONDS).firstOrNull()?.state
        } catch (e: Exception) {
            null
        }.let { it in nonTerminalStates }
    }

    private fun requireTapkeyLogin(): Boolean {

        // A null status value also counts as not ready.
        val userManagerState = userManager.value.statusLiveData.value == UserManager.Status.Ready

        val resultLoggedIn = isTapkeyUserLoggedInUseCase.execute()

        val workScheduled = hasWorkScheduled(workManager)

        val requiresTapkeyLogin = userManagerState && !resultLoggedIn && !workScheduled

        return requiresTapkeyLogin
    }

    override fun onActivityStarted(activity: Activity) {
        // The checks block for up to 2 seconds on the work lookup, so they run in this scope
        // rather than on the thread that calls onActivityStarted.
        coroutineScope.launch {

            if (requireTapkeyLogin()) {
                EnqueueTapkeyWorker.enqueueLoginTapkeyWorker(workManager)
            }
        }
    }

}
