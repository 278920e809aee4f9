/*
 * Decides whether the app asks for its own PIN and manages that PIN through
 * AuthorizationPinDataSource. The build's pin configuration decides the answer, and only the
 * Unprotected setting checks the device lock state; the other methods hand storage, lookup and
 * comparison to the data source.
 */
package com.dalronor.smartworkspace.app.activities.pin

import android.app.KeyguardManager
import android.content.ContentResolver
import android.os.Build
import android.provider.Settings

import com.dalronor.core.BuildConfiguration
import com.dalronor.core.PinConfiguration

class PinInput constructor(
    private val keyguardManager: KeyguardManager,
    private val contentResolver: ContentResolver,
    private val buildConfiguration: BuildConfiguration,
    private val authorizationPinDataSource: AuthorizationPinDataSource
) {
    fun usePinInput() =
        when (buildConfiguration.pinConfiguration) {
            PinConfiguration.Always -> true
            PinConfiguration.Never -> false
            // Asks for a PIN only when the device has no secure lock screen.
            PinConfiguration.Unprotected -> !isDeviceSecured()
        }

    private fun isDeviceSecured(): Boolean {
        // From API 23 isDeviceSecure answers directly; older versions combine the pattern setting
        // with isKeyguardSecure.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            keyguardManager.isDeviceSecure
        } else {
            isPatternEnabled() || isPassOrPinEnabled(keyguardManager)
        }
    }

    internal fun isPatternEnabled(): Boolean {
        val ret = Settings.System.getInt(
            contentResolver,
            Settings.Secure.LOCK_PATTERN_ENABLED, 0
        )
        // The setting defaults to 0 when absent, so only a stored 1 counts as enabled.
        return ret == 1
    }

    @Suppress("DEPRECATION")
    private fun isPassOrPinEnabled(keyguardManager: KeyguardManager): Boolean {
        return keyguardManager.isKeyguardSecure
    }

    fun isRegistered(): Boolean {
        return authorizationPinDataSource.getPin() != null
    }

    fun saveNewPin(newPin: Pin) {
        authorizationPinDataSource.put(newPin)
    }

    fun comparePin(other: Pin, callback: Boolean.() -> Unit) {
        val storedValue = authorizationPinDataSource.getPin()
        // With no stored PIN the result is false; otherwise Pin equality compares the two strings.
        val result = storedValue?.equals(other) ?: false
        callback.invoke(result)
    }

    fun deletePin() {
        authorizationPinDataSource.removePin()
    }
}
