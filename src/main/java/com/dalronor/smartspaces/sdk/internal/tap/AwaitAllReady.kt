/*
 * Waits in order for three conditions before tap handling goes on: a Ready session, a first units
 * value and a Ready unit controller. One timeout covers all three waits together, not each of
 * them.
 */
package com.dalronor.smartspaces.sdk.internal.tap

import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartspaces.sdk.internal.unit.UnitControllerImplStatus
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

/**
 * Calls [callback] once the session is Ready, the units have loaded and the unit controller is
 * Ready; gives up after [TIMEOUT_MILLIS] or when [cancellation] is cancelled.
 */
internal class AwaitAllReady(
    private val cancellation: Cancellation,
    private val unitsObservable: ObservableData<*>,
    private val userStatusObservable: ObservableData<UserManager.Status>,
    private val statusObservable: UnitControllerImplStatus,
    private val callback: () -> Unit,
) {
    fun start() {
        val job = CoroutineScope(Dispatchers.background).launch {
            val ready = withTimeoutOrNull(TIMEOUT_MILLIS) {
                userStatusObservable.asFlow(cancellation).first { it == UserManager.Status.Ready }
                // Any first value counts, whatever its content.
                unitsObservable.asFlow(cancellation).first()
                statusObservable.status(cancellation).first { it == UnitController.Status.Ready }
            }
            Timber.d("all ready: %s", ready)
            // The block's value is the final Ready status, so null means the timeout passed;
            // cancellation is checked again because it can arrive just after the waits finish.
            if (ready != null && !cancellation.isCancelled) callback()
        }
        // Cancelling the job stops whichever wait is still running.
        cancellation.onCancelled { job.cancel() }
    }

    private companion object {
        const val TIMEOUT_MILLIS = 5_000L
    }
}
