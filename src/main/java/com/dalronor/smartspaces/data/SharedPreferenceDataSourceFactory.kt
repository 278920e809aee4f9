/*
 * Builds the user-ID and device-ID stores on top of SharedPreferenceDataSourceImpl, creating a new
 * instance on each call. Both instances open the same named file through the injected provider
 * with encryption on. So both stores share one preferences file, and their entries are kept apart
 * only by the keys each store writes.
 */
package com.dalronor.smartspaces.data

import android.content.Context

import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.smartspaces.data.device.SharedPreferenceDeviceIdDataSource
import com.dalronor.smartspaces.data.user.SharedPreferenceUserIdDataSource
import com.dalronor.smartspaces.data.user.UserIdDataSource
import com.dalronor.util.provider.SharedPreferenceProvider

internal class SharedPreferenceDataSourceFactory(private val sharedPreferenceProvider: SharedPreferenceProvider) :
    DataSourceFactory {

    override fun getDeviceIdDataSource(context: Context): DeviceIdDataSource {
        // Passing true asks the provider for the encrypted form of the preferences file.
        val sharedPreferenceDataSource =
            SharedPreferenceDataSourceImpl(SHARED_PREFERENCES_NAME, sharedPreferenceProvider, true)

        return SharedPreferenceDeviceIdDataSource(
            sharedPreferenceDataSource
        )
    }

    override fun getUserIdDataSource(context: Context): UserIdDataSource {
        val sharedPreferenceDataSource =
            SharedPreferenceDataSourceImpl(SHARED_PREFERENCES_NAME, sharedPreferenceProvider, true)

        return SharedPreferenceUserIdDataSource(
            sharedPreferenceDataSource
        )
    }

    companion object {
        /**
         * Both methods use this one name, which is why both stores end up in the same file.
         */
        private const val SHARED_PREFERENCES_NAME = "data_sharedPref"
    }
}
