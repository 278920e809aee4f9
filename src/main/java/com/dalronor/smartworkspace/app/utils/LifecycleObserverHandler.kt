package com.dalronor.smartworkspace.app.utils

import android.os.Handler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * Bound to a lifecycle, it removes all pending callbacks and messages of the handler
 * once the lifecycle calls [Lifecycle.Event.ON_DESTROY].
 *
 * @param handler the looper handler
 */
internal class LifecycleObserverHandler(private val handler: Handler) : LifecycleObserver {
    @SuppressWarnings("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Passing null as the token removes every pending callback and message, so nothing posted
        // runs after destroy.
        handler.removeCallbacksAndMessages(null)
    }
}
