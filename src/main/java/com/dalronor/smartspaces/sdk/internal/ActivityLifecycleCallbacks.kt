/*
 * Gives Application.ActivityLifecycleCallbacks empty default bodies so implementers override only
 * the events they need. Companion helpers register or unregister several callbacks at once on the
 * application.
 */
package com.dalronor.smartspaces.sdk.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

internal interface ActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        /**
         * Casts applicationContext to Application, so a context whose application context is not
         * an Application makes the cast throw ClassCastException.
         */
        internal fun install(context: Context, vararg activityLifecycleCallbacks: ActivityLifecycleCallbacks) {
            activityLifecycleCallbacks.forEach {
                (context.applicationContext as Application).registerActivityLifecycleCallbacks(it)
            }
        }

        /**
         * Pass the same callback objects that were given to install, otherwise nothing is removed.
         */
        internal fun uninstall(context: Context, vararg activityLifecycleCallbacks: ActivityLifecycleCallbacks) {
            activityLifecycleCallbacks.forEach {
                (context.applicationContext as Application).unregisterActivityLifecycleCallbacks(it)
            }
        }
    }
}
