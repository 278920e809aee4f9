/*
 * Declares backend calls that fetch BlueID settings, switch admin mode on or off for a secure
 * object on a device, and check server time difference.
 */
package com.dalronor.smartspaces.domain.blueId.internal

import com.dalronor.response.Result

interface BlueIdBackendDataSource {
    suspend fun getBlueIdSettings(): Result<BlueIdSettings>

    suspend fun enableBlueIdAdminModeSync(secureObjectId: String, deviceId: String): Result<Unit>

    suspend fun disableBlueIdAdminModeSync(secureObjectId: String, deviceId: String): Result<Unit>

    suspend fun isServerTimeDifferenceWithinThreshold(): Result<Boolean>
}
