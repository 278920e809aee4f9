/*
 * Tears down the BlueID SDK by launching destroy in the use case's own coroutine scope, so callers
 * need not suspend or wait.
 */
package com.dalronor.smartspaces.domain.blueId.internal

import com.dalronor.util.couroutine.BackgroundDispatcher.background
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class DestroyBlueIdUseCaseImpl(
    private val blueIDSdkDataSource: BlueIDSdkDataSource,
    private val coroutineScope: CoroutineScope = CoroutineScope(
        Dispatchers.background + SupervisorJob(),
    ),
) : DestroyBlueIdUseCase {

    override fun executeAsync() {
        coroutineScope.launch {
            blueIDSdkDataSource.destroy()
        }
    }
}
