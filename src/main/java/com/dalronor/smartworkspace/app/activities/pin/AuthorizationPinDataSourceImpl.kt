/*
 * Persists the PIN as a string in its own SharedPreferences file under one fixed key, so each put
 * overwrites the previous value and removePin clears it.
 */
package com.dalronor.smartworkspace.app.activities.pin

import android.content.SharedPreferences
import androidx.core.content.edit

import com.dalronor.util.provider.SharedPreferenceProvider

class AuthorizationPinDataSourceImpl constructor(sharedPreferenceProvider: SharedPreferenceProvider) :
    AuthorizationPinDataSource {

    private val sharedPreferences: SharedPreferences = sharedPreferenceProvider.sharedPreferencesCompat(
        "pin-device-protection", true
    )

    /**
     * Returns null when nothing was stored; otherwise wraps the saved string back into a Pin.
     */
    override fun getPin(): Pin? = sharedPreferences.getString(KEY_AUTHORIZATION, null)?.let(::Pin)

    override fun put(pin: Pin) {
        // The ktx edit block commits with apply(), so the write runs in the background.
        sharedPreferences.edit {
            putString(KEY_AUTHORIZATION, pin.value)
        }
    }

    override fun removePin() {
        sharedPreferences.edit {
            remove(KEY_AUTHORIZATION)
        }
    }

    companion object {
        private const val KEY_AUTHORIZATION = "pin"
    }
}
