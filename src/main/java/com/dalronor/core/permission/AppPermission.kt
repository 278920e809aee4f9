package com.dalronor.core.permission

import android.Manifest
import android.os.Build

/**
 * [AppPermission] is wrapping android permissions for the default sdk. The above api level 31,
 * the permission model is changed. In this case the permission will be chosen depend on the android os.
 *
 */
enum class AppPermission(
    /**
     * The android permission name, will map this enum
     */
    val androidPermission: String
) {
    /** Legacy Bluetooth permission, required up until Android 11 */
    BLUETOOTH(Manifest.permission.BLUETOOTH),

    /** Dangerous system permission, required up until Android 11 */
    ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),

    /** Required on API level 31 and above */
    BLUETOOTH_SCAN(Manifest.permission.BLUETOOTH_SCAN),

    /** Required on API level 31 and above */
    BLUETOOTH_CONNECT(Manifest.permission.BLUETOOTH_CONNECT);

    companion object {
        /**
         * Throws NoSuchElementException when no entry wraps the given string, for example a
         * permission this enum does not cover.
         */
        fun from(androidPermission: String) = values().first { it.androidPermission == androidPermission }

        /**
         * On API 31 (S) and above, returns BLUETOOTH_CONNECT and BLUETOOTH_SCAN. Below it, returns
         * BLUETOOTH and ACCESS_FINE_LOCATION. The two sets are never mixed.
         */
        fun scanning() = buildList {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                add(BLUETOOTH_CONNECT)
                add(BLUETOOTH_SCAN)
            } else {
                add(BLUETOOTH)
                add(ACCESS_FINE_LOCATION)
            }
        }.toSet()
    }
}
