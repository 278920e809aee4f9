package com.dalronor.smartspaces.sdk.internal.tap

import android.os.Handler
import android.os.HandlerThread

internal object TapHandler {

    /**
     * Started at once so the lazy handler gets a live looper.
     */
    internal val handlerThread = HandlerThread("tap-manager", Thread.MIN_PRIORITY).apply {
        start()
    }

    // Created lazily on the looper of the started HandlerThread
    val handler by lazy { Handler(handlerThread.looper) }
}
