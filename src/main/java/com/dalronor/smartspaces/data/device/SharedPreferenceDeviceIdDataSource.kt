package com.dalronor.smartspaces.data.device

import com.dalronor.smartspaces.data.SharedPreferenceDataSource

internal class SharedPreferenceDeviceIdDataSource(
    private val sharedPreferenceDataSource: SharedPreferenceDataSource
) : DeviceIdDataSource {

    override fun getDeviceId(): String? = sharedPreferenceDataSource.getString(KEY_DEVICE_ID)

    override fun putDeviceId(deviceId: String) {
        sharedPreferenceDataSource.putString(KEY_DEVICE_ID, deviceId)
    }

    override fun clear() {
        sharedPreferenceDataSource.remove(KEY_DEVICE_ID)
    }

    companion object {
        /**
         * Must differ from the user id key because both live in the same file.
         */
        private const val KEY_DEVICE_ID = "key_deviceid"
    }
}
