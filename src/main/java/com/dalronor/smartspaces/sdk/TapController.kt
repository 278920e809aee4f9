/*
 * Lets callers add and remove tap listeners. The companion installs one shared MagnetoTapHandler
 * as the Application's activity lifecycle callbacks, and it does this at most once per process.
 */
package com.dalronor.smartspaces.sdk

import android.app.Application
import android.content.Context
import com.dalronor.smartspaces.sdk.internal.tap.MagnetoTapHandler
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Lets integrators listen for tap events via [registerTapEventListener].
 */
interface TapController {
    fun registerTapEventListener(registree: TapEventListener)
    fun unregisterTapEventListener(registree: TapEventListener)

    companion object {
        private val isInstalled = AtomicBoolean(false)
        private val magnetoTapHandler = MagnetoTapHandler()

        internal fun install(context: Context) {
            // !true is false, so only the first caller to move the flag from false to true
            // registers the handler, and later calls from any thread do nothing.
            if (isInstalled.compareAndSet(!true, true)) {
                // The cast throws if the application context is not an Application.
                val application = context.applicationContext as Application
                application.registerActivityLifecycleCallbacks(magnetoTapHandler)
            }
        }
    }
}
