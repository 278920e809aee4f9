package com.dalronor.smartspaces.blescanner

import android.os.SystemClock
import com.dalronor.libs.time.Time
import com.dalronor.smartspaces.blescanner.detector.bluetooth.BluetoothServiceDetector
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanResult
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerConfiguration
import com.dalronor.util.provider.HandlerProvider
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanResult
import timber.log.Timber

/**
 * The platform scan through the Nordic scanner: one scan at a time. Each advertisement (or batch)
 * is handed on as a [BleScanResult.Success] of every device now in range: the latest result of
 * each, forgetting those not heard for [SCAN_MAX_AGE_NANOS]. A start over the platform's limit ([ScannerRestriction]) waits on
 * the handler and then starts with the latest configuration.
 */
class SimpleBleScannerImpl(
    private val androidBleScanner: BluetoothLeScannerCompat,
    private val timeProvider: Time.TimeProvider,
    private val scannerRestriction: ScannerRestriction,
    private val handlerProvider: HandlerProvider,
    private val bluetoothServiceDetector: BluetoothServiceDetector,
) : SimpleBleScanner {

    private val handler by lazy { handlerProvider.createHandler() }
    private val results = MutableSharedFlow<BleScanResult>(
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    @Volatile
    var status: SimpleBleScannerStatus = SimpleBleScannerStatus.Stopped
        private set
    private var configuration: BleScannerConfiguration? = null
    private var scanStartedAt = 0L
    private val inRange = LinkedHashMap<String, ScanResult>()

    private val callback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) = heard(listOf(result))

        override fun onBatchScanResults(results: List<ScanResult>) = heard(results)

        override fun onScanFailed(errorCode: Int) {
            Timber.w("scan failed: $errorCode")
            status = SimpleBleScannerStatus.Stopped
            results.tryEmit(BleScanResult.Error(errorCode))
        }
    }

    @Synchronized
    private fun heard(scanResults: List<ScanResult>) {
        scanResults.forEach { inRange[it.device.address] = it }
        val oldest = SystemClock.elapsedRealtimeNanos() - SCAN_MAX_AGE_NANOS
        inRange.values.removeAll { it.timestampNanos < oldest }
        results.tryEmit(BleScanResult.Success(inRange.values.toList()))
    }

    private val delayedStart = Runnable { configuration?.let { start(it) } }

    /**
     * The results while Bluetooth is on; while it is off, an error.
     */
    override fun scanResults(): Flow<BleScanResult> = bluetoothServiceDetector.state().flatMapLatest { isOn ->
        if (isOn) results else flowOf(BleScanResult.Error(ERROR_BLUETOOTH_OFF))
    }

    /**
     * A running scan is stopped and started again with [bleScannerConfiguration].
     */
    @Synchronized
    override fun startScanning(bleScannerConfiguration: BleScannerConfiguration) {
        configuration = bleScannerConfiguration
        stopPlatformScan()
        start(bleScannerConfiguration)
    }

    @Synchronized
    override fun stopScanning() {
        handler.removeCallbacks(delayedStart)
        stopPlatformScan()
        status = SimpleBleScannerStatus.Stopped
    }

    @Synchronized
    private fun start(bleScannerConfiguration: BleScannerConfiguration) {
        handler.removeCallbacks(delayedStart)
        val restriction = scannerRestriction.requestScanStart()
        if (!restriction.allowedToScan) {
            Timber.d("scan start waits ${restriction.getWaitingTimeInMillis()} ms")
            status = SimpleBleScannerStatus.Waiting
            handler.postDelayed(delayedStart, restriction.getWaitingTimeInMillis())
            return
        }
        try {
            androidBleScanner.startScan(bleScannerConfiguration.scanFilters, bleScannerConfiguration.scanSettings, callback)
            status = SimpleBleScannerStatus.Scanning
            scanStartedAt = timeProvider.elapsedTime
        } catch (e: IllegalStateException) {
            // the platform refuses to scan while Bluetooth is off
            Timber.w(e, "scan not started")
            status = SimpleBleScannerStatus.Stopped
            results.tryEmit(BleScanResult.Error(ERROR_BLUETOOTH_OFF))
        }
    }

    private fun stopPlatformScan() {
        if (status != SimpleBleScannerStatus.Scanning) return
        try {
            androidBleScanner.stopScan(callback)
        } catch (e: IllegalStateException) {
            Timber.w(e, "scan not stopped")
        }
        Timber.d("scanned for ${timeProvider.elapsedTime - scanStartedAt} ms")
    }

    companion object {
        /** The error code handed on while Bluetooth is off (the platform's codes are 1 to 6). */
        const val ERROR_BLUETOOTH_OFF = -2
        const val SCAN_MAX_AGE_NANOS = 10_000_000_000L
    }
}
