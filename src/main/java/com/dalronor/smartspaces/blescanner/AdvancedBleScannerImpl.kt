/*
 * Exposes BLE scan results that follow the services detector's state. On each state change,
 * flatMapLatest drops the previous inner flow. A Ready state starts a scan with the default
 * configuration and forwards the simple scanner's results, while Disabled stops scanning and emits
 * a single Error(-1). The combined flow is shared as a state flow in a scope on the given
 * dispatcher, starting from an empty Success. Start and stop calls on the one SimpleBleScanner
 * come both from these status branches and from the sharing policy's onInactive callback.
 */
package com.dalronor.smartspaces.blescanner

import com.dalronor.smartspaces.blescanner.detector.ServicesDetector
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanResult
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerConfiguration
import com.dalronor.smartspaces.domain.internal.bluetooth.BleServicesStatus
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import com.dalronor.util.couroutine.WhileSubscribed
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import timber.log.Timber

class AdvancedBleScannerImpl(
    private val simpleBleScanner: SimpleBleScanner,
    servicesDetector: ServicesDetector,
    dispatcher: CoroutineDispatcher = Dispatchers.background,
) : AdvancedBleScanner {

    /**
     * The onInactive callback stops the underlying scan when the sharing policy reports no active
     * subscribers; the Int it receives is only logged.
     */
    private val sharingStarted = SharingStarted.WhileSubscribed(onInactive = { it: Int ->
        Timber.d("onInactive: $it")
        stopScan()
    })

    override val scanResults: Flow<BleScanResult> = servicesDetector.state()
        .flatMapLatest { bleScannerStatus ->
            Timber.d("bleScannerStatus: $bleScannerStatus")
            when (bleScannerStatus) {
                is BleServicesStatus.Disabled -> {
                    stopScan()
                    // This inner flow completes after one value, and the state flow keeps showing
                    // that error until the detector reports a new status.
                    flowOf(BleScanResult.Error(-1))
                }
                is BleServicesStatus.Ready -> {
                    // The scan is started before the results flow is handed back, so collection
                    // begins after startScanning has been called.
                    startScan()
                    simpleBleScanner.scanResults()
                }
            }
        }.stateIn(CoroutineScope(dispatcher), sharingStarted, BleScanResult.Success(emptyList()))

    private fun startScan() {
        Timber.d("startScan")
        simpleBleScanner.startScanning(BleScannerConfiguration.default())
    }

    private fun stopScan() {
        Timber.d("stopScan")
        simpleBleScanner.stopScanning()
    }
}
