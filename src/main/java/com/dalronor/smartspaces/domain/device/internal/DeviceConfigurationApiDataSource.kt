/*
 * Contract for registering a mobile device by sending app, device, key and client details,
 * yielding the resulting DeviceConfiguration or an error as a Result.
 */
package com.dalronor.smartspaces.domain.device.internal

import com.dalronor.response.Result

internal interface DeviceConfigurationApiDataSource {

    /**
     * Only blueIdIdentifier and pushNotificationsToken may be null; every other argument is
     * required.
     */
    suspend fun registerMobileDevice(
        uniqueDeviceIdentifier: String,
        userAgent: String,
        appVersion: String,
        operatingSystem: OperatingSystem,
        operatingSystemVersion: String,
        manufacturer: String,
        deviceName: String,
        rsaPublicKey: String,
        aesEncryptionMode: AesEncryptionMode,
        blueIdIdentifier: String?,
        pushNotificationsToken: String?,
        clientId: String
    ): Result<DeviceConfiguration>
}
