/*
 * Exercises Bluetooth LE scanning end to end: hand-built advertisements go into the shadow
 * scanner's callbacks and come out as typed BleScan lists from the domain use cases. setUp grants
 * location and connect permissions, turns location and the adapter on, and builds the scanner,
 * domain and utility Koin modules with a real time provider. Flows are collected on Dispatchers.IO
 * into synchronized lists while the test thread delivers results and idles the main looper;
 * waitUntil and advertise poll those lists with a five-second limit.
 */
package com.dalronor.smartspaces.blescanner

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dalronor.libs.time.AndroidTimeProvider
import com.dalronor.libs.time.Time
import com.dalronor.smartspaces.blescanner.koin.BleScannerKoinModule
import com.dalronor.smartspaces.domain.internal.bluetooth.BleCalibrationImpl
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanResult
import com.dalronor.smartspaces.domain.internal.bluetooth.BleServicesStatus
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleCalibrationUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleScanStatusUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.GetBleScansUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.IsScanResultTimedOutUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.StartBleScanningUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.StopBleScanningUseCase
import com.dalronor.smartspaces.domain.internal.koin.DomainKoinModule
import com.dalronor.util.koin.UtilsKoinModule
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Collections
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The scanning stack as the SDK joins it (the scanner's and the domain's Koin modules) over
 * Robolectric's Bluetooth LE scanner: advertisements in, scan results out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BleScanningTest {

    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val adapter = context.getSystemService(BluetoothManager::class.java)!!.adapter
    /**
     * A getter, so each use reads the shadow of the adapter's current LE scanner rather than one
     * captured once.
     */
    private val platformScanner get() = shadowOf(adapter.bluetoothLeScanner)
    private lateinit var koin: Koin
    /**
     * Raised by one for every delivered result.
     */
    private var timestamp = 1L

    @Before
    fun setUp() {
        // With these permissions and location and the adapter on, the status use case reports
        // Ready.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(context.getSystemService(LocationManager::class.java)!!).setLocationEnabled(true)
        shadowOf(adapter).setEnabled(true)
        koin = koinApplication {
            modules(
                UtilsKoinModule.module(context),
                BleScannerKoinModule.module(),
                DomainKoinModule.module("client-id"),
                module {
                    single<Context> { context }
                    single<Time.TimeProvider> { AndroidTimeProvider }
                }
            )
        }.koin
    }

    @Test
    fun advertisementsBecomeScanResultsOfTheirKindOverOneSharedScan() = runBlocking {
        val scans = collect(koin.get<GetBleScansUseCase>().execute())
        // A second subscriber on the scanner's raw results, to show both share one platform scan.
        val other = collect(koin.get<AdvancedBleScanner>().scanResults)
        warmUp(scans)
        // A device advertising a random service UUID is expected to yield no scan.
        deliver(device(9, null), UUID.randomUUID(), -40)
        val gateway = advertise(scans, device(1, null), GATEWAY, -55)
        val tapkey = advertise(scans, device(2, null), TAPKEY, -60)
        // the BlueID service matches with its second group varied, and carries the lock's name
        deliver(device(4, null), BLUE_ID, -65)
        // Differs from BLUE_ID only in its second group, 12ab instead of 0000.
        val blueId = advertise(scans, device(3, "soid-a1"), UUID.fromString("00005301-12ab-1000-8000-00805f9b34fb"), -65)
        assertTrue(gateway is BleScan.Gateway && tapkey is BleScan.Tapkey && blueId is BleScan.BlueId)
        assertEquals("soid-a1", (blueId as BleScan.BlueId).name)
        // the unknown device and the nameless BlueID advertisement gave no scan
        assertEquals(setOf(1, 2, 3, 8).map { "00:00:00:00:00:0$it" }.toSet(), scans.flatten().map { it.address }.toSet())
        // The latest result is recent, so it is not timed out against a limit of 60_000.
        assertFalse(koin.get<IsScanResultTimedOutUseCase>().execute(60_000))

        // two subscribers, one platform scan; it stops once both have gone
        assertEquals(1, platformScanner.scanCallbacks.size)
        // Cancelling one subscriber leaves the single platform callback in place.
        scans.job.cancel()
        idle()
        assertEquals(1, platformScanner.scanCallbacks.size)
        other.job.cancel()
        waitUntil { platformScanner.scanCallbacks.isEmpty() }
    }

    @Test
    fun rssiIsAveragedPerDeviceAndTheCalibrationIsKept() = runBlocking {
        val scans = collect(koin.get<GetBleScansUseCase>().execute())
        warmUp(scans)
        val lock = device(2, null)
        // A device's first reading is taken as its average unchanged.
        assertEquals(-50f, advertise(scans, lock, TAPKEY, -50).signalAverage, 0.01f)
        val second = advertise(scans, lock, TAPKEY, -70)
        // the Kalman average moves about halfway; the previous advertisement is carried along
        assertEquals(-60f, second.signalAverage, 0.1f)
        // averageDistance is expected to equal signalAverage multiplied by 35.
        assertEquals(second.signalAverage * 35f, second.averageDistance, 0.01f)
        assertEquals(-50, second.previousScanResult!!.rssi)
        scans.job.cancel()

        val calibration = koin.get<GetBleCalibrationUseCase>().execute()
        // Calibrating at -40 puts the threshold at -50; relax lowers it by 1 to -51, and that
        // value is stored, since a freshly built BleCalibrationImpl reads -51.
        calibration.calibrate(-40)
        assertEquals(-50f, calibration.threshold, 0f)
        assertEquals(-51f, calibration.relax(), 0f)
        assertEquals(-51f, BleCalibrationImpl.build(context).threshold, 0f)
        // A reading far below the range clamps the threshold at minRssi.
        calibration.calibrate(-200)
        assertEquals(calibration.minRssi, calibration.threshold, 0f)
    }

    @Test
    fun statusWithBluetoothOffOrLocationPermissionMissing() = runBlocking {
        val status = koin.get<GetBleScanStatusUseCase>()
        assertEquals(BleServicesStatus.Ready, status.execute().first())

        // Bluetooth turned off while scanning: the scan stops and an error comes in place of results
        val results = collect(koin.get<AdvancedBleScanner>().scanResults)
        waitUntil { platformScanner.scanCallbacks.isNotEmpty() }
        shadowOf(adapter).setEnabled(false)
        // The disabled adapter is announced through the state-changed broadcast, as the platform
        // sends it.
        context.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        // The results end with Error(-1) and the simple scanner reports Stopped.
        waitUntil { results.lastOrNull() == BleScanResult.Error(-1) }
        assertEquals(SimpleBleScannerStatus.Stopped, (koin.get<SimpleBleScanner>() as SimpleBleScannerImpl).status)
        results.job.cancel()
        // The first flag of Disabled follows the adapter being off; below, the second follows the
        // denied location permission.
        assertEquals(BleServicesStatus.Disabled(true, false, false), status.execute().first())

        shadowOf(adapter).setEnabled(true)
        shadowOf(context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals(BleServicesStatus.Disabled(false, true, false), status.execute().first())
    }

    @Test
    fun theSixthStartWithinThirtySecondsWaitsItsTurn() {
        val start = koin.get<StartBleScanningUseCase>()
        // Five starts in a row leave one platform callback registered.
        repeat(5) { start.execute() }
        assertEquals(1, platformScanner.scanCallbacks.size)
        // The sixth start within 30 s runs no scan: idling 29 s is not enough, one more second
        // starts it.
        start.execute()
        assertTrue(platformScanner.scanCallbacks.isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(29, TimeUnit.SECONDS)
        assertTrue(platformScanner.scanCallbacks.isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(1, platformScanner.scanCallbacks.size)
        // Stopping unregisters the platform callback.
        koin.get<StopBleScanningUseCase>().execute()
        assertTrue(platformScanner.scanCallbacks.isEmpty())
    }

    /**
     * Delegates list access to the synchronized list and keeps the collecting job so a test can
     * cancel it.
     */
    private class Collected<T>(val job: Job, list: MutableList<T>) : MutableList<T> by list

    private fun <T> CoroutineScope.collect(flow: Flow<T>): Collected<T> {
        // Synchronized since the IO coroutine appends while the test thread reads.
        val list = Collections.synchronizedList(mutableListOf<T>())
        return Collected(launch(Dispatchers.IO) { flow.collect { list += it } }, list)
    }

    /**
     * n must be 0 to 9 so the address keeps six two-digit groups; a non-null name is set on the
     * shadow device.
     */
    private fun device(n: Int, name: String?) = adapter.getRemoteDevice("00:00:00:00:00:0$n").also { device ->
        name?.let { shadowOf(device).setName(it) }
    }

    private val BleScan.address get() = currentScanResult.device.address

    /** Hands an advertisement of [service] to the running scan. */
    private fun deliver(device: BluetoothDevice, service: UUID, rssi: Int) {
        // Raw advertisement bytes: a fixed header, then the 16 bytes of the service UUID with the
        // whole 128-bit value written least significant byte first.
        val record = ByteArrayOutputStream().apply {
            write(byteArrayOf(2, 0x01, 0x06, 17, 0x07))
            write(ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(service.leastSignificantBits).putLong(service.mostSignificantBits).array())
        }.toByteArray()
        val result = ScanResult(device, ScanRecord.parseFromBytes(record), rssi, timestamp++)
        // Calls each registered callback directly, so nothing is delivered while no scan is
        // running.
        platformScanner.scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
    }

    /** Delivers the advertisement and returns the scan it became. */
    private fun advertise(scans: List<List<BleScan>>, device: BluetoothDevice, service: UUID, rssi: Int): BleScan {
        // Only lists emitted after this delivery count, so an earlier scan of the same device is
        // not returned.
        val before = scans.size
        deliver(device, service, rssi)
        waitUntil { scans.drop(before).flatten().any { it.address == device.address } }
        // single fails if the device appears more than once in those lists.
        return scans.drop(before).flatten().single { it.address == device.address }
    }

    /** Advertises a gateway (device 8) until the scan's results come through. */
    private fun warmUp(scans: List<List<BleScan>>) {
        waitUntil { platformScanner.scanCallbacks.isNotEmpty() }
        // Keeps advertising because deliveries made before the scan pipeline is ready yield
        // nothing.
        while (scans.flatten().isEmpty()) {
            deliver(device(8, null), GATEWAY, -80)
            idle()
            Thread.sleep(10)
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idles the main looper before each check and fails with "timed out" after 5 s.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(5)
        }
    }

    private companion object {
        val GATEWAY: UUID = UUID.fromString("6e400001-7a3c-4b1e-9d2f-5d2a0c5e0003")
        val TAPKEY: UUID = UUID.fromString("6e650003-7470-6b79-2e53-6d6172745779")
        val BLUE_ID: UUID = UUID.fromString("00005301-0000-1000-8000-00805f9b34fb")
    }
}
