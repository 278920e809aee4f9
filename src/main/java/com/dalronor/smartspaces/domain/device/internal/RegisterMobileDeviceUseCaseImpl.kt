/*
 * Collects app, device and public-key details on a background dispatcher, registers the device
 * through the data source and stores the returned device id on success. The companion helpers
 * build the identifier, user agent and version strings from package info and Build values, and
 * execute reads package info once for two of them.
 */
package com.dalronor.smartspaces.domain.device.internal

import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings

import com.dalronor.response.Result
import com.dalronor.security.internal.KeyRepository
import com.dalronor.security.internal.asString
import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.util.couroutine.BackgroundDispatcher.background

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RegisterMobileDeviceUseCaseImpl(
    private val context: Context,
    private val deviceConfigurationApiDataSource: DeviceConfigurationApiDataSource,
    private val keyRepository: KeyRepository,
    private val deviceIdDataSource: DeviceIdDataSource,
    private val clientId: String
) : RegisterMobileDeviceUseCase {

    override suspend fun execute(blueIdDeviceId: String?, pushNotificationToken: String?): Result<Unit> {
        return withContext(Dispatchers.background) {
            // Flags 0 request only basic package info, shared by userAgent and appVersion.
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)

            deviceConfigurationApiDataSource.registerMobileDevice(
                uniqueDeviceIdentifier(context.packageName, context.contentResolver),
                userAgent(context.packageName, packageInfo),
                appVersion(packageInfo),
                OperatingSystem.Android,
                Build.VERSION.RELEASE,
                Build.MANUFACTURER,
                Build.MODEL,
                keyRepository.getPublicKey().asString(),
                AesEncryptionMode.AES128GCM,
                blueIdDeviceId,
                pushNotificationToken,
                clientId
            ).also {
                // On success the configuration's id is persisted before the result is mapped to
                // Unit; an Error is returned unchanged, skipping mapToUnit.
                if (it is Result.Success) {
                    deviceIdDataSource.putDeviceId(it.data.id)
                } else if (it is Result.Error) {
                    return@withContext it
                }
            }.mapToUnit()
        }
    }

    companion object {
        /**
         * Joins name and code, e.g. 2.0 and 7 give "2.0 - 7".
         */
        private fun appVersion(packageInfo: PackageInfo): String = try {
            "${packageInfo.versionName} - ${packageInfo.versionCode}"
        } catch (e: PackageManager.NameNotFoundException) {
            "null"
        }

        /**
         * Prefixes ANDROID_ID with the package name, e.g. package a.b and id x1 give a.b-x1.
         */
        private fun uniqueDeviceIdentifier(
            packageName: String,
            contentResolver: ContentResolver,
        ): String = "$packageName-${Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)}"

        /**
         * E.g. package a.b, version 2.0, Android 13 on API 33, maker M, brand B, model X give
         * a.b/2.0(AndroidVersion 13; API-33; M-B-X).
         */
        private fun userAgent(
            packageName: String,
            packageInfo: PackageInfo
        ): String = "$packageName/${packageInfo.versionName}" +
            "(AndroidVersion ${Build.VERSION.RELEASE}; " +
            "API-${Build.VERSION.SDK_INT}; " +
            "${Build.MANUFACTURER}-${Build.BRAND}-${Build.MODEL})"
    }
}
