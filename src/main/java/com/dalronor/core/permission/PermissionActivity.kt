/*
 * Base activity that asks for app permissions through an injected PermissionHelper and answers
 * denials with dialogs. The helper is built with this activity as a Koin parameter and has it
 * registered as its listener from onCreate until onDestroy. The framework's permission callback is
 * forwarded to the helper, and results come back through onPermissionResult, the Listener method.
 * A permanent denial shows a dialog that opens the app's system settings. A rationale denial shows
 * a dialog that asks again for just those permissions. Both dialogs cannot be dismissed, and their
 * exit buttons finish the activity.
 */
package com.dalronor.core.permission

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.dalronor.core.R
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

abstract class PermissionActivity : AppCompatActivity(), PermissionHelper.Listener {

    /**
     * Resolved lazily on first access, which is normally the registration in onCreate.
     */
    private val permissionHelper: PermissionHelper by inject { parametersOf(this) }

    fun allGranted(appPermissionResults: List<AppPermissionResult>) =
        appPermissionResults.all { it.permissionResult == PermissionResult.Granted }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        permissionHelper.registerListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        permissionHelper.unregisterListener(this)
    }

    /**
     * DoNotAskAgain is checked first, so if one permission is denied permanently and another with
     * rationale, only the settings dialog appears. If every permission is granted, nothing is
     * shown.
     */
    override fun onPermissionResult(appPermissionResults: List<AppPermissionResult>) {
        when {
            appPermissionResults.any { it.permissionResult == PermissionResult.Denied.DoNotAskAgain } -> {
                showGoToSettingsDialog()
            }
            appPermissionResults.any { it.permissionResult == PermissionResult.Denied.ShowRationale } -> {
                showAskPermissionsDialog(
                    appPermissionResults.filter { it.permissionResult == PermissionResult.Denied.ShowRationale }.map { it.appPermission }.toSet()
                )
            }
            else -> Unit // All permissions granted
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the names and grant arrays reach the helper; the request code is dropped.
        permissionHelper.onRequestPermissionsResult(permissions, grantResults)
    }

    fun requestPermission(requiredPermissions: Set<AppPermission>) {
        permissionHelper.requestPermissions(requiredPermissions)
    }

    private fun goToSettings() {
        Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", packageName, null)
        ).also(::startActivity)
    }

    private fun showAskPermissionsDialog(appPermissions: Set<AppPermission>) {
        AlertDialog.Builder(this)
            .setTitle(R.string.label_permission_rationale_title)
            .setMessage(R.string.label_permission_rationale_message)
            .setPositiveButton(R.string.label_OK) { _, _ -> permissionHelper.requestPermissions(appPermissions) }
            .setNegativeButton(R.string.exit) { _, _ -> finish() }
            .setCancelable(false).create().show()
    }

    private fun showGoToSettingsDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.open_app_settings_title)
            .setMessage(R.string.open_app_settings_message)
            .setPositiveButton(R.string.label_settings_title) { _, _ ->
                goToSettings()
                finish()
            }
            .setNegativeButton(R.string.exit) { _, _ -> finish() }
            .setCancelable(false).create().show()
    }
}
