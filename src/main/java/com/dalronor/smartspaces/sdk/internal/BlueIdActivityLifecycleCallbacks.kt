/*
 * Initializes the BlueID SDK if needed and synchronizes it whenever an activity starts, on a
 * coroutine launched in the background scope. A mutex makes these coroutines run one at a time, so
 * overlapping starts never initialize concurrently.
 */
package com.dalronor.smartspaces.sdk.internal

import android.app.Activity
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.InitializeBlueIdUseCase
import com.dalronor.smartspaces.domain.blueId.internal.IsBlueIdInitializedUseCase
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class BlueIdActivityLifecycleCallbacks(
    private val isBlueIdInitializedUseCase: IsBlueIdInitializedUseCase,
    private val initializeBlueIdUseCase: InitializeBlueIdUseCase,
    private val blueIDSdkDataSource: BlueIDSdkDataSource,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.background)
) : ActivityLifecycleCallbacks {

    /**
     * Shared by all launches so that the initialized check and the initialization act as one step
     * for each coroutine.
     */
    private val mutex = Mutex()

    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)
        initializeAndSynchronizeBlueId()
    }

    fun initializeAndSynchronizeBlueId() {
        coroutineScope.launch {
            mutex.withLock {
                if (isBlueIdInitializedUseCase.execute()) {
                    blueIDSdkDataSource.synchronize()
                } else {
                    // A failed initialization skips synchronization without reporting anything,
                    // and the next activity start tries again.
                    when (initializeBlueIdUseCase.execute()) {
                        is Result.Success -> blueIDSdkDataSource.synchronize()
                        is Result.Error -> Unit
                    }
                }
            }
        }
    }
}
