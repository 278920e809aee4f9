package com.dalronor.util.provider

import android.content.Context
import android.content.SharedPreferences
import android.os.Build

/**
 * Encrypted preferences (values AES/GCM-encrypted with a key in the Android keystore) where asked
 * for and the API level has that keystore, plain ones otherwise.
 */
class SharedPreferenceProviderImpl(
    private val context: Context,
    private val buildVersionProvider: BuildVersionProvider
) : SharedPreferenceProvider {

    override fun sharedPreferencesCompat(name: String, encrypted: Boolean): SharedPreferences {
        val plain = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        return if (encrypted && buildVersionProvider.supportsSdkVersion(Build.VERSION_CODES.M)) {
            EncryptedPreferences(plain)
        } else {
            plain
        }
    }
}
