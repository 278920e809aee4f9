/*
 * Returns SharedPreferences by name; the encrypted flag defaults to true.
 */
package com.dalronor.util.provider

import android.content.SharedPreferences

interface SharedPreferenceProvider {
    fun sharedPreferencesCompat(name: String, encrypted: Boolean = true): SharedPreferences
}
