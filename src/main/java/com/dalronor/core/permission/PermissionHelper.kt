/*
 * Wraps the platform permission request. requestPermissions asks only for the missing
 * AppPermissions. The host activity must pass its onRequestPermissionsResult call on to this
 * class, which sorts each answer into granted, rationale or do not ask again and sends the list to
 * every registered listener.
 */
package com.dalronor.core.permission

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks [activity] for app permissions and tells the registered listeners, per permission, whether
 * it was granted, denied with a rationale still to show, or denied for good.
 */
class PermissionHelper(private val activity: Activity) {

    interface Listener {
        fun onPermissionResult(appPermissionResults: List<AppPermissionResult>)
    }

    /**
     * A set, so registering the same listener twice still notifies it once.
     */
    private val listeners = mutableSetOf<Listener>()

    fun registerListener(listener: Listener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     * Asks only for those not yet granted; when all are granted already, reports that at once.
     */
    fun requestPermissions(appPermissions: Set<AppPermission>) {
        val missing = appPermissions.filter {
            ContextCompat.checkSelfPermission(activity, it.androidPermission) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            // When nothing is missing, every requested permission is reported as granted without a
            // system dialog.
            notify(appPermissions.map { AppPermissionResult(it, PermissionResult.Granted) })
        } else {
            ActivityCompat.requestPermissions(activity, missing.map { it.androidPermission }.toTypedArray(), REQUEST_CODE)
        }
    }

    fun onRequestPermissionsResult(permissions: Array<out String>, grantResults: IntArray) {
        // Permissions and results pair up by index. Permissions unknown to AppPermission are
        // dropped, and an empty answer, as from a cancelled dialog, notifies no one.
        val results = permissions.zip(grantResults.toList())
            .filter { (permission, _) -> AppPermission.values().any { it.androidPermission == permission } }
            .map { (permission, grantResult) ->
                val result = when {
                    grantResult == PackageManager.PERMISSION_GRANTED -> PermissionResult.Granted
                    // After a denial, a rationale still to show means the user may be asked again;
                    // otherwise the denial is taken as final.
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) ->
                        PermissionResult.Denied.ShowRationale
                    else -> PermissionResult.Denied.DoNotAskAgain
                }
                AppPermissionResult(AppPermission.from(permission), result)
            }
        if (results.isNotEmpty()) notify(results)
    }

    private fun notify(results: List<AppPermissionResult>) {
        // Iterates over a copy, so a listener may unregister itself while being notified.
        listeners.toList().forEach { it.onPermissionResult(results) }
    }

    private companion object {
        const val REQUEST_CODE = 4711
    }
}
