/*
 * Adds a WhileSubscribed variant that keeps the default sharing commands. Each time a command is
 * emitted, it also reports the subscriber count to callbacks.
 */
package com.dalronor.util.couroutine

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.onEach

fun SharingStarted.Companion.WhileSubscribed(
    onActive: (Int) -> Unit = {},
    onInactive: (Int) -> Unit = {}
): SharingStarted {
    val sharingStarted = WhileSubscribed()
    return WhileSubscribedDecorator(sharingStarted, onActive, onInactive)
}

private class WhileSubscribedDecorator(
    private val sharingStarted: SharingStarted,
    val onActive: (Int) -> Unit,
    val onInactive: (Int) -> Unit
) : SharingStarted {

    override fun command(subscriptionCount: StateFlow<Int>): Flow<SharingCommand> {
        return sharingStarted.command(subscriptionCount).onEach {
            // Reads the live count rather than the command, so a count of 0 calls onInactive and
            // any positive count calls onActive.
            subscriptionCount.value.let {
                if (it < 1) {
                    onInactive(it)
                } else {
                    onActive(it)
                }
            }
        }
    }
}
