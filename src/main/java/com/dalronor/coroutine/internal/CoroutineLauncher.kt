package com.dalronor.coroutine.internal

import com.dalronor.coroutine.Cancelable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Creates a coroutine using the provided [dispatcher] and returns a representation which can be canceled.
 *
 * @param dispatcher To run the background work on.
 * @param block Coroutine to run.
 *
 * @return Representation of the running coroutine, used only to cancel it afterwards.
 */
public fun launch(
    dispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
    block: suspend () -> Unit
): Cancelable {
    // Each call gets its own scope that nothing else holds. The job runs until the block returns
    // or cancel is called.
    val scope = CoroutineScope(dispatcher + SupervisorJob())
    val job = scope.launch {
        block.invoke()
    }

    return CancelableJob(job)
}
