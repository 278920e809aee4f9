package com.dalronor.observable

/**
 * A cancel signal shared by observers: once cancelled it stays cancelled, and each callback given to
 * [onCancelled] runs once, at once if the signal was already given.
 */
class Cancellation {

    private val callbacks = mutableListOf<() -> Unit>()

    @Volatile
    var isCancelled = false
        private set

    fun onCancelled(callback: () -> Unit) {
        val runNow = synchronized(callbacks) {
            if (!isCancelled) callbacks.add(callback)
            isCancelled
        }
        if (runNow) callback()
    }

    fun cancel() {
        val toRun = synchronized(callbacks) {
            if (isCancelled) return
            isCancelled = true
            callbacks.toList().also { callbacks.clear() }
        }
        toRun.forEach { it() }
    }
}
