package com.dalronor.smartworkspace.app

import com.dalronor.core.BuildConfiguration
import com.dalronor.plugin.internal.PluginInitializer
import com.dalronor.push.PushPluginInitializer
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.domain.accesspoint.internal.InternalAccessPoint
import com.dalronor.smartspaces.domain.accesspoint.internal.TapKeyOpeningProvider
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.IsTapkeyUserLoggedInUseCase
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.LogoutTapkeyUseCase
import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdStatus
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanResult
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerConfiguration
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerDataSource
import com.dalronor.smartspaces.domain.internal.bluetooth.BleServicesStatus
import com.dalronor.smartspaces.domain.recorder
import com.dalronor.smartspaces.sdk.SmartSpacesSdk
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flowOf
import org.koin.android.ext.koin.androidApplication
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

/**
 * For the app's tests, SmartSpacesSdk is built as SmartSpaceSdkFactory builds it plus plug-in stand-ins
 * for the BLE scanner and the lock SDKs' glue (whose own tests run them against their stand-ins): the
 * scans that a test emits, no BlueID or Tapkey locks unless a test sets its own.
 */
object SdkStandIns {
    /**
     * The scanner's results: tests emit advertisements here. A collector of an earlier test's app
     * that never resumes must not hold them up, so the oldest is dropped rather than waited for.
     */
    val scans = MutableSharedFlow<BleScanResult>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    private val noTapkey = object : TapKeyOpeningProvider() {
        override fun isResponsible(accessPoint: AccessPoint) = false
        override suspend fun open(accessPoint: AccessPoint): Result<Unit> = Result.Error("no Tapkey here")
        override fun updateNearbyStatus(bleScan: BleScan.Tapkey, accessPoints: List<InternalAccessPoint>) = accessPoints
    }

    /** The access points' locks: none unless a test sets its own before the app starts. */
    var tapkeyLocks: TapKeyOpeningProvider = noTapkey

    fun resetTapkeyLocks() {
        tapkeyLocks = noTapkey
    }

    /** A module a build: Koin keeps a single's instance in its module, which an earlier app's SDK would hand on. */
    private fun standIns() = module {
        single<BleScannerDataSource> {
            object : BleScannerDataSource {
                override fun scanResults(): Flow<BleScanResult> = scans
                override fun status(): Flow<BleServicesStatus> = flowOf(BleServicesStatus.Ready)
                override fun startScanning(bleScannerConfiguration: BleScannerConfiguration) = Unit
                override fun stopScanning() = Unit
                override fun lastScanResultTimeMillis(): Long? = null
            }
        }
        single<BlueIDSdkDataSource> {
            recorder<BlueIDSdkDataSource>(mapOf("status" to MutableStateFlow(BlueIdStatus.Waiting), "isInitialized" to false, "isInitialize" to false, "destroy" to Unit)).instance
        }
        single<IsTapkeyUserLoggedInUseCase> { recorder<IsTapkeyUserLoggedInUseCase>(mapOf("execute" to false)).instance }
        single<TapKeyOpeningProvider> { tapkeyLocks }
        single<LogoutTapkeyUseCase> { recorder<LogoutTapkeyUseCase>(mapOf("execute" to Result.Success(Unit))).instance }
    }

    fun install() = loadKoinModules(module {
        single<SmartSpacesSdk> {
            val configuration = get<BuildConfiguration>()
            SmartSpacesSdk.Builder(androidApplication(), configuration.baseUrl, configuration.clientId, configuration.certificates)
                .addGraphQlAdapter(com.dalronor.apollo.type.CustomType.ISO8601DATETIME, com.dalronor.smartworkspace.app.utils.SmartSpaceSdkFactory.createCustomTypeAdapter())
                .withPluginInitializer(PushPluginInitializer())
                .withPluginInitializer(object : PluginInitializer { override fun koin() = standIns() })
                .build()
        }
    })
}
