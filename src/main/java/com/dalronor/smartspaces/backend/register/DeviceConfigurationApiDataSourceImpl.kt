/*
 * Registers this mobile device with the backend through a single GraphQL mutation and returns the
 * device id the backend assigns. registerMobileDevice converts domain enums to schema enums and
 * builds the mutation. Under an instance-wide mutex, it then logs the inputs, runs the mutation
 * with a five-minute timeout and maps the reply to a DeviceConfiguration. The companion holds the
 * timeout and the pure conversion helpers.
 */
package com.dalronor.smartspaces.backend.register

import com.apollographql.apollo.api.Input
import com.dalronor.response.Result
import com.dalronor.smartspaces.apollo.device.RegisterMobileDeviceMutation
import com.dalronor.smartspaces.apollo.type.MobileDeviceAesEncryptionModeEnum
import com.dalronor.smartspaces.apollo.type.MobileDeviceOperatingSystemEnum
import com.dalronor.smartspaces.backend.transport.graphql.GraphQlDataSource
import com.dalronor.smartspaces.domain.device.internal.AesEncryptionMode
import com.dalronor.smartspaces.domain.device.internal.DeviceConfiguration
import com.dalronor.smartspaces.domain.device.internal.DeviceConfigurationApiDataSource
import com.dalronor.smartspaces.domain.device.internal.OperatingSystem
import com.dalronor.util.couroutine.BackgroundDispatcher

import kotlin.time.Duration.Companion.minutes
import kotlin.time.ExperimentalTime

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import timber.log.Timber

@OptIn(ExperimentalTime::class)
class DeviceConfigurationApiDataSourceImpl(
    internal val graphQlDataSource: GraphQlDataSource
) : DeviceConfigurationApiDataSource {

    /**
     * Serializes concurrent device registrations.
     */
    internal val mutex = Mutex()

    /**
     * Runs on the background dispatcher; a timeout and a reply without a device both come back as
     * Result.Error rather than as an exception.
     */
    override suspend fun registerMobileDevice(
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
    ): Result<DeviceConfiguration> = withContext(with(BackgroundDispatcher) { Dispatchers.background }) {
        // The mutation is built before the lock is taken. The identifier, user agent, key and the
        // two enums are passed directly; the rest are wrapped in Input.optional, including the
        // non-null appVersion, operatingSystemVersion, manufacturer and deviceName.
        val mutation = RegisterMobileDeviceMutation(
            uniqueDeviceIdentifier = uniqueDeviceIdentifier,
            userAgent = userAgent,
            rsaPublicKey = rsaPublicKey,
            aesEncryptionMode = aesEncryptionMode.toMobileDeviceAesEncryptionModeEnum(),
            operatingSystem = operatingSystem.toMobileDeviceOperatingSystemEnum(),

            blueIdIdentifier = Input.optional(blueIdIdentifier),
            pushNotificationToken = Input.optional(pushNotificationsToken),
            appVersion = Input.optional(appVersion),
            operatingSystemVersion = Input.optional(operatingSystemVersion),
            manufacturer = Input.optional(manufacturer),
            deviceName = Input.optional(deviceName),
            oauthClientId = Input.optional(clientId)
        )
        // The lock is held across both the call and the mapping, so a second caller waits until
        // the first registration has finished or timed out.
        mutex.withLock {
            Timber.d(
                "registerMobileDevice: \n" +
                        "\t\t\t\t\tuniqueDeviceIdentifier: ${mutation.uniqueDeviceIdentifier} \n" +
                        "\t\t\t\t\tuserAgent: ${mutation.userAgent}\n" +
                        "\t\t\t\t\tappVersion: ${mutation.appVersion.value}\n" +
                        "\t\t\t\t\toperatingSystem: ${mutation.operatingSystem}\n" +
                        "\t\t\t\t\toperatingSystemVersion: ${mutation.operatingSystemVersion.value}\n" +
                        "\t\t\t\t\tmanufacturer: ${mutation.manufacturer.value}\n" +
                        "\t\t\t\t\tdeviceName: ${mutation.deviceName.value}\n" +
                        "\t\t\t\t\trsaPublicKey: ${mutation.rsaPublicKey}\n" +
                        "\t\t\t\t\taesEncryptionMode: ${mutation.aesEncryptionMode}\n" +
                        "\t\t\t\t\tblueIdIdentifier: ${mutation.blueIdIdentifier.value}\n" +
                        "\t\t\t\t\tpushNotificationsToken: ${mutation.pushNotificationToken.value}\n" +
                        "\t\t\t\t\toauthClientId: ${mutation.oauthClientId.value}"
            )
            // A null from withTimeoutOrNull means TIMEOUT elapsed and the mutate call was
            // cancelled; it becomes Result.Error so callers see one result type.
            val result = withTimeoutOrNull(TIMEOUT) {
                graphQlDataSource.mutate(mutation)
            } ?: Result.Error(message = "operation time-out")

            Timber.d("result = $result")

            toBackendMobileDeviceConfiguration(result)
        }
    }

    companion object {

        /**
         * Upper bound for a single registration call, applied inside the lock.
         */
        val TIMEOUT = 5.minutes

        /**
         * Keeps only the device id from a successful reply; an Error passes through unchanged.
         */
        private fun toBackendMobileDeviceConfiguration(
            result: Result<RegisterMobileDeviceMutation.Data>
        ): Result<DeviceConfiguration> =
            when (result) {
                is Result.Success -> {
                    // If either viewerRegisterMobileDevice or its mobileDevice is null, the return
                    // leaves the whole function with an Error instead of a Success.
                    val mobileDevice = result.data.viewerRegisterMobileDevice?.mobileDevice
                        ?: return Result.Error(message = "viewerRegisterMobileDevice.mobileDevice was null")

                    Result.Success(data = DeviceConfiguration(id = mobileDevice.id))
                }
                is Result.Error -> result
            }

        /**
         * The when has no else branch, so adding a value to AesEncryptionMode fails compilation
         * here until it is mapped.
         */
        private fun AesEncryptionMode.toMobileDeviceAesEncryptionModeEnum(): MobileDeviceAesEncryptionModeEnum =
            when (this) {
                AesEncryptionMode.AES128GCM -> MobileDeviceAesEncryptionModeEnum.AES128GCM
            }

        /**
         * This is the same exhaustive mapping: only Android is handled, and any new
         * OperatingSystem value must be added here.
         */
        private fun OperatingSystem.toMobileDeviceOperatingSystemEnum(): MobileDeviceOperatingSystemEnum =
            when (this) {
                OperatingSystem.Android -> MobileDeviceOperatingSystemEnum.ANDROID
            }
    }
}
