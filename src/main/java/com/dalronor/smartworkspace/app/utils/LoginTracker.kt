package com.dalronor.smartworkspace.app.utils

import com.dalronor.smartspaces.sdk.SmartSpacesSdk
import com.dalronor.smartspaces.sdk.UserManager.Status
import com.dalronor.util.provider.SharedPreferenceProvider
import androidx.lifecycle.LifecycleOwner

/**
 * Remembers across starts whether a user was logged in, from the SDK's session status, so that the
 * app shows its main screen rather than the login while the SDK is still restoring a session.
 */
class LoginTracker(
    smartSpacesSdk: SmartSpacesSdk,
    lifecycleOwner: LifecycleOwner,
    sharedPreferenceProvider: SharedPreferenceProvider
) {
    private val preferences = sharedPreferenceProvider.sharedPreferencesCompat(PREFERENCES, encrypted = false)

    val wasLoggedIn: Boolean
        get() = preferences.getBoolean(KEY_LOGGED_IN, false)

    init {
        smartSpacesSdk.userManager.statusLiveData.observe(lifecycleOwner) { status ->
            when (status) {
                Status.Ready -> preferences.edit().putBoolean(KEY_LOGGED_IN, true).apply()
                is Status.NotLoggedIn -> preferences.edit().putBoolean(KEY_LOGGED_IN, false).apply()
                else -> Unit
            }
        }
    }

    private companion object {
        const val PREFERENCES = "login_tracker"
        const val KEY_LOGGED_IN = "logged_in"
    }
}
