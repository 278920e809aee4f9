/*
 * Adapts one Android SharedPreferences file to the SharedPreferenceDataSource contract; the file
 * is opened once, when the object is constructed, via the provider.
 */
package com.dalronor.smartspaces.data

import android.content.SharedPreferences

import com.dalronor.util.provider.SharedPreferenceProvider

internal class SharedPreferenceDataSourceImpl(
    name: String,
    sharedPreferenceProvider: SharedPreferenceProvider,
    encrypted: Boolean
) : SharedPreferenceDataSource {

    private val sharedPreferences: SharedPreferences =
        sharedPreferenceProvider.sharedPreferencesCompat(name, encrypted)

    override fun getString(key: String): String? {
        // Because the default is null, a key that has never been written, or has been removed,
        // reads back as null.
        return sharedPreferences.getString(key, null)
    }

    override fun putString(key: String, value: String) {
        val editor = sharedPreferences.edit()
        editor.putString(key, value)
        // apply() updates the in-memory copy at once but writes to disk in the background, so a
        // failed disk write is never reported to the caller.
        editor.apply()
    }

    override fun remove(key: String) {
        val editor = sharedPreferences.edit()
        editor.remove(key)
        editor.apply()
    }
}
