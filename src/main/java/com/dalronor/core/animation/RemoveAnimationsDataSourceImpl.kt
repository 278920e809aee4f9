/*
 * Keeps the remove-animations flag as a boolean in a preferences file opened by name at
 * construction. Reads return false until a value has been written, and each write goes through an
 * editor followed by apply().
 */
package com.dalronor.core.animation

import com.dalronor.util.provider.SharedPreferenceProvider

class RemoveAnimationsDataSourceImpl(
        sharedPreferenceProvider: SharedPreferenceProvider
) : RemoveAnimationsDataSource {

    companion object {
        private const val sharedPreferencesName = "animations"
        private const val sharedPreferencesKey = "enable_animations"
    }

    private val sharedPreferences = sharedPreferenceProvider.sharedPreferencesCompat(
            sharedPreferencesName
    )

    override fun removeAnimations(): Boolean = sharedPreferences.getBoolean(sharedPreferencesKey, false)

    override fun setRemoveAnimations(value: Boolean) {
        sharedPreferences.edit().apply {
            putBoolean(sharedPreferencesKey, value)
            apply()
        }
    }
}
