/*
 * Fans a cancellation exception out to listeners registered inside the SDK; listeners stay
 * registered after cancel, so each later cancel notifies them again.
 */
package com.dalronor.smartspaces.sdk

import com.dalronor.smartspaces.exception.CanceledException
import timber.log.Timber

public class CancellationSignal {
    private val listeners: MutableList<(Exception) -> Unit> = mutableListOf()

    internal fun addListener(listener: (Exception) -> Unit) {
        synchronized(listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    public fun cancel(exception: Exception = CanceledException()) {
        Timber.d(exception, "CancellationSignal.cancel() invoked")
        // Copying under the lock lets listeners remove themselves while being called, and keeps
        // the callbacks from running while the lock is held.
        val listenersCopy = synchronized(listeners) { listeners.toList() }
        listenersCopy.forEach {
            it(exception)
        }
    }

    internal fun removeListener(listener: (Exception) -> Unit) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }
}
