/*
 * Contract for storing, reading and removing one string value per key.
 */
package com.dalronor.smartspaces.data

internal interface SharedPreferenceDataSource {
    fun getString(key: String): String?

    fun putString(key: String, value: String)

    fun remove(key: String)
}
