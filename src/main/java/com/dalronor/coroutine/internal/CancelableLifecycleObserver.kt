package com.dalronor.coroutine.internal

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.dalronor.coroutine.Cancelable

/**
 * Cancel any running job when the lifecycle is destroyed.
 */
internal class CancelableLifecycleObserver(private val cancelable: Cancelable) : LifecycleObserver {

    /**
     * Called when the owning lifecycle is destroyed, so tied work stops along with it.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        cancelable.cancel()
    }
}
