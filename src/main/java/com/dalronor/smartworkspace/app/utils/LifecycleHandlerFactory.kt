package com.dalronor.smartworkspace.app.utils

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner

/**
 * Builds main-looper handlers whose pending work is dropped when their owner is destroyed.
 */
class LifecycleHandlerFactory {

    fun create(lifecycleOwner: LifecycleOwner): Handler {
        val handler = Handler(Looper.getMainLooper())
        lifecycleOwner.lifecycle.addObserver(LifecycleObserverHandler(handler))
        return handler
    }
}
