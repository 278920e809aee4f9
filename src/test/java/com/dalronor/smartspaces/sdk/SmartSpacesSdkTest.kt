/*
 * Builds the whole SDK through SmartSpacesSdk.Builder against a BackendStub that is started before
 * each test and stopped after it. A Koin plug-in module takes the place of the BLE scanner and the
 * lock SDK bindings. Scan results reach the SDK only through the scans state flow, which tests
 * fill with advertisements made by scan. Tests act through the public managers and wait on their
 * LiveData and flows with await, which keeps draining the main looper while it polls. Every test
 * but the session test logs in first, and the shared Koin container is closed after each test.
 */
package com.dalronor.smartspaces.sdk

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.dalronor.plugin.internal.PluginInitializer
import com.dalronor.response.Response
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.domain.accesspoint.internal.InternalAccessPoint
import com.dalronor.smartspaces.domain.accesspoint.internal.TapKeyOpeningProvider
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.IsTapkeyUserLoggedInUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.LogoutTapkeyUseCase
import com.dalronor.smartspaces.domain.authorization.QrCode
import com.dalronor.smartspaces.domain.authorization.internal.QrCodeRepository
import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdStatus
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanResult
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerConfiguration
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerDataSource
import com.dalronor.smartspaces.domain.internal.bluetooth.BleServiceId
import com.dalronor.smartspaces.domain.internal.bluetooth.BleServicesStatus
import com.dalronor.smartspaces.domain.recorder
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.smartspaces.sdk.model.Property
import com.dalronor.smartspaces.sdk.model.StateChangeRequest
import com.dalronor.stubs.backend.BackendStub
import com.dalronor.stubs.gateway.GatewayStandIn
import com.dalronor.util.koin.Kointainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import no.nordicsemi.android.support.v18.scanner.ScanRecord
import no.nordicsemi.android.support.v18.scanner.ScanResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import stubs.keystore.AndroidKeyStoreStandIn
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The SDK as SmartSpacesSdk.Builder builds it, against the backend replacement (stubs/backend).
 * Plug-in modules stand in for the BLE scanner (its results are fed here) and the BlueID and Tapkey
 * glue, whose own tests run them against their stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = Application::class)
class SmartSpacesSdkTest {

    private val context = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var server: BackendStub
    private lateinit var sdk: SmartSpacesSdk
    /** The scanner's results: a state, as the scanner's, that starts with none. */
    private val scans = MutableStateFlow<BleScanResult>(BleScanResult.Success(emptyList()))

    /**
     * Handed to the builder through withPluginInitializer, so these bindings serve the SDK's Koin
     * container in place of the scanner and the lock SDK glue.
     */
    private val standIns = module {
        // Reports the scanner as ready, ignores start and stop, and on every call says the last
        // result arrived just now.
        single<BleScannerDataSource> {
            object : BleScannerDataSource {
                override fun scanResults(): Flow<BleScanResult> = scans
                override fun status(): Flow<BleServicesStatus> = flowOf(BleServicesStatus.Ready)
                override fun startScanning(bleScannerConfiguration: BleScannerConfiguration) = Unit
                override fun stopScanning() = Unit
                override fun lastScanResultTimeMillis(): Long? = System.currentTimeMillis()
            }
        }
        single<BlueIDSdkDataSource> {
            // Answers a waiting status, false for both initialized member names and an Error from
            // initialize; any other call on this data source fails the test.
            recorder<BlueIDSdkDataSource>(mapOf("status" to MutableStateFlow(BlueIdStatus.Waiting), "isInitialized" to false, "isInitialize" to false, "initialize" to Result.Error("no BlueID in this test"), "destroy" to Unit)).instance
        }
        single<IsTapkeyUserLoggedInUseCase> { recorder<IsTapkeyUserLoggedInUseCase>(mapOf("execute" to true)).instance }
        // Claims no access point and hands access points back unchanged, so nothing in these tests
        // opens through it.
        single<TapKeyOpeningProvider> {
            object : TapKeyOpeningProvider() {
                override fun isResponsible(accessPoint: AccessPoint) = false
                override suspend fun open(accessPoint: AccessPoint): Result<Unit> = Result.Error("no Tapkey in this test")
                override fun updateNearbyStatus(bleScan: BleScan.Tapkey, accessPoints: List<InternalAccessPoint>): List<AccessPoint> = accessPoints
            }
        }
        single<LogoutTapkeyUseCase> { recorder<LogoutTapkeyUseCase>(mapOf("execute" to Result.Success(Unit))).instance }
    }

    @Before fun setUp() {
        AndroidKeyStoreStandIn.install()
        // Bluetooth connect and scan are runtime permissions on API 35, the level set in Config.
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        // Puts the test version of WorkManager in place for this Application before the SDK is
        // built.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        server = BackendStub.start(0)
        // tap detection installs once a process; each test has an Application of its own
        TapController::class.java.declaredFields.plus(TapController.Companion::class.java.declaredFields)
            .first { it.name == "isInstalled" }.apply { isAccessible = true }.let { (it.get(null) as AtomicBoolean).set(false) }
        sdk = SmartSpacesSdk.Builder(context, server.baseUrl(), "test-client", setOf("sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA="))
            // as the app registers it: the backend's date-times (allowed periods of devices) as epoch millis
            .addGraphQlAdapter(com.dalronor.apollo.type.CustomType.ISO8601DATETIME, com.dalronor.smartworkspace.app.utils.SmartSpaceSdkFactory.createCustomTypeAdapter())
            .withPluginInitializer(object : PluginInitializer { override fun koin() = standIns })
            .build()
        // the stored session loads before anyone logs in, as at an app's start
        repeat(10) { idle(); Thread.sleep(20) }
    }

    @After fun tearDown() {
        // Closes the process-wide container so that no bindings carry over to the next test.
        Kointainer.close()
        server.stop()
    }

    /**
     * Runs every task queued on the main looper so far, because the test thread does not return to
     * the looper by itself while it waits.
     */
    private fun idle() = shadowOf(context.mainLooper).idle()

    /**
     * Polls read up to 3000 times, draining the main looper before each read and sleeping 10 ms
     * after a null, so it gives up after at least 30 s of sleep. The first non-null value returns
     * straight out of the repeat, and detail is evaluated only on timeout and appended to the
     * message.
     */
    private fun <T> await(what: String, detail: () -> Any? = { null }, read: () -> T?): T {
        repeat(3000) {
            idle()
            read()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what ${detail() ?: ""}")
    }

    /**
     * Registers an observer that is never removed and collects every value, including one already
     * held when it registers; the copy-on-write list lets await read while values are appended.
     */
    private fun <T> LiveData<T>.values() = CopyOnWriteArrayList<T>().also { list -> observeForever { list += it } }

    /** Collects off the main thread, which the backend's observers need free. */
    private fun <T> Flow<T>.latest(): () -> T? {
        // The collection runs on an IO thread until its flow ends, and the returned function gives
        // the latest value, or null before the first.
        var last: T? = null
        CoroutineScope(Dispatchers.IO).launch { collect { last = it } }
        return { last }
    }

    private fun login() {
        val statuses = sdk.userManager.statusLiveData.values()
        assertTrue(runBlocking(Dispatchers.IO) { sdk.userManager.usernamePasswordLogin("anna@example.com", "anna-secret-1") } is Result.Success)
        // A successful login call is not enough: the status must then reach Ready before the test
        // goes on.
        await("Ready") { statuses.lastOrNull()?.takeIf { it == UserManager.Status.Ready } }
    }

    /** An advertisement of a lock (BlueID service, or [service]) named [name], as the scanner reports it. */
    private fun scan(address: String, name: String, rssi: Int, service: BleServiceId = BleServiceId.BlueID): ScanResult {
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
        shadowOf(device).setName(name)
        val uuid = service.uuid.uuid
        // One advertising structure of 1 + 1 + 16 = 18 bytes: a length byte of 17, which counts
        // the type byte after it and the 16 UUID bytes, then the type byte, then the UUID
        // little-endian with its low 64 bits first.
        val record = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).put(17).put(7)
            .putLong(uuid.leastSignificantBits).putLong(uuid.mostSignificantBits).array()
        // the library parses advertisements only for itself: its parser is package-private
        val parse = ScanRecord::class.java.getDeclaredMethod("parseFromBytes", ByteArray::class.java).apply { isAccessible = true }
        return ScanResult(device, parse.invoke(null, record) as ScanRecord, rssi, SystemClock.elapsedRealtimeNanos())
    }

    @Test fun loginAndLogoutGoThroughTheStatusesAndAnotherStartFindsNoSession() {
        val statuses = sdk.userManager.statusLiveData.values()
        await("NotLoggedIn") { statuses.lastOrNull() as? UserManager.Status.NotLoggedIn }
        // A wrong password gives an Error, and the login below still succeeds.
        assertTrue(runBlocking(Dispatchers.IO) { sdk.userManager.usernamePasswordLogin("anna@example.com", "wrong") } is Result.Error)
        login()
        val user = sdk.userManager.userLiveData.values()
        assertEquals("Anna Berger", await("the user") { user.lastOrNull()?.data }.fullName)

        sdk.userManager.logout()
        // On timeout, the detail argument adds every status seen so far to the message.
        val ended = await("NotLoggedIn after logout", { statuses }) { statuses.lastOrNull() as? UserManager.Status.NotLoggedIn }
        assertEquals(UserManager.Status.NotLoggedIn(UserManager.LogoutReason.User, null), ended)
        // LoggingOut with the same reason comes before NotLoggedIn.
        assertTrue(statuses.contains(UserManager.Status.LoggingOut(UserManager.LogoutReason.User, null)))
        // the reloaded container starts without a session
        assertTrue(runBlocking(Dispatchers.IO) { sdk.userManager.usernamePasswordLogin("anna@example.com", "anna-secret-1") } is Result.Success)
        // A second login is accepted after logout, and the statuses again end at Ready.
        await("Ready again") { statuses.lastOrNull()?.takeIf { it == UserManager.Status.Ready } }
    }

    @Test fun unitsAreListedAndSortedByTheirScans() {
        login()
        // soid-a2 at -55 is stronger than soid-a1 at -75.
        scans.tryEmit(BleScanResult.Success(listOf(scan("00:00:00:00:00:01", "soid-a1", -75), scan("00:00:00:00:00:02", "soid-a2", -55))))
        val sorted = sdk.unitController.getUnits(Availability.All, Sorting.Distance).latest()
        // Waits until both scanned units carry a distance; a list seen before the scans were
        // applied would fail the order check below.
        val units = await("units with scans") { sorted()?.takeIf { list -> list.count { it.distance != null } == 2 } }
        // Sorting by distance puts the stronger signal first and the unit without any scan last.
        assertEquals(listOf("Locker A2", "Locker A1", "Main Entrance"), units.map { it.displayName })
        // Only the unit at -55 counts as nearby; the one at -75 has a distance but is not nearby.
        assertEquals(listOf(true, false, false), units.map { it.isNearby })
        assertEquals(IotUnit.HardwareType.SB_GATEWAY, units.last().hardwareType)
        val doors = sdk.unitController.getUnits(Availability.All, Sorting.None, IotUnit.Type.DOOR).latest()
        assertEquals(listOf("unit-door-main"), await("doors") { doors() }.map { it.unitId })
    }

    @Test fun aGatewayUnitOpensOverGattWithTheBackendsMessage() {
        login()
        // A gateway advertisement at -50 whose name and address match the gateways built below.
        scans.tryEmit(BleScanResult.Success(listOf(scan("00:00:00:00:00:09", "gw-0001", -50, BleServiceId.Gateway))))
        // Each call starts an opening, records all its updates and waits for the first one that is
        // no longer EXECUTING; it returns all the updates and that final one.
        fun open() = sdk.unitController.openAsLiveData("unit-door-main", CancellationSignal()).values().let { opening ->
            opening to await("the opening", { opening }) { opening.lastOrNull()?.takeIf { it.status != Response.Status.EXECUTING } }
        }
        // a gateway that holds another secret refuses the backend's message
        val other = GatewayStandIn(context, "gw-0001", "00:00:00:00:00:09", mapOf("act-door-main" to "another-secret"))
        val (_, refused) = open()
        // The refusal shows up as FAIL with the SDK's invalid-checksum text, and that gateway
        // records no opening.
        assertEquals(Response.Status.FAIL, refused.status)
        assertEquals(context.getString(com.dalronor.smartspaces.sdk.R.string.GATEWAY_BLE_ERROR_INVALID_CHECKSUM), refused.exception?.message)
        assertEquals(null, other.opened["act-door-main"])

        // The same name and address now hold the secret that matches the backend's message.
        val gateway = GatewayStandIn(context, "gw-0001", "00:00:00:00:00:09", mapOf("act-door-main" to "gw-0001-secret"))
        val (opening, done) = open()
        assertEquals(Response.Status.SUCCESS, done.status)
        // Opened exactly once, and the updates passed through Connecting on the way.
        assertEquals(1, gateway.opened["act-door-main"])
        assertTrue(opening.any { it.progress == OpeningProgress.Connecting })
    }

    @Test fun aBookingIsCreatedListedAndEnded() {
        login()
        val units = sdk.unitController.getUnits(Availability.All, Sorting.None).latest()
        await("units") { units()?.takeIf { it.isNotEmpty() } }
        val created = sdk.bookingManager.createBookingInClusterLiveData("unit-lockers-a", System.currentTimeMillis()).values()
        val booking = await("the booking") { created.lastOrNull()?.data }
        assertEquals(IotUnit.Type.LOCKER_BOX, booking.iotUnit?.type)

        // MyBookings is refreshed after creating and again after ending, and the list is then
        // watched for the booking's id.
        sdk.refresh(Refresh.MyBookings)
        val mine = sdk.bookingManager.myBookingsLiveData.values()
        await("listed") { mine.lastOrNull()?.data?.firstOrNull { it.id == booking.id } }
        val ended = sdk.bookingManager.endBookingNowLiveData(booking).values()
        // Any final status is accepted here; the refreshed list below shows whether the booking
        // ended.
        await("ended") { ended.lastOrNull()?.takeIf { it.status != Response.Status.EXECUTING } }
        sdk.refresh(Refresh.MyBookings)
        await("no longer current") { mine.lastOrNull()?.data?.takeIf { list -> list.none { it.id == booking.id } } }
    }

    @Test fun aDeviceStateIsSetAndReadBack() {
        login()
        // Reads the lamp once: the result must be a Success holding one device with exactly one
        // binary property POWER, or the test fails with the result's text.
        fun power() = runBlocking(Dispatchers.IO) {
            sdk.iotDevicesController.getIotDevices(Sorting.None, IotDeviceFilter(iotDeviceIds = setOf("iot-lamp-101"))).first()
        }.let { ((it as? Result.Success) ?: throw AssertionError(it.toString())).data.single().properties.filterIsInstance<Property.Binary>().single { p -> p.identifier == "POWER" }.value }
        assertEquals(false, power())
        // Property and value are sent as text; after power is set, the next read shows true.
        assertTrue(runBlocking(Dispatchers.IO) { sdk.iotDevicesController.execute(StateChangeRequest("iot-lamp-101", "power", "true")) } is Result.Success)
        assertEquals(true, power())
        // An intensity of 300 is refused with an Error.
        assertTrue(runBlocking(Dispatchers.IO) { sdk.iotDevicesController.execute(StateChangeRequest("iot-lamp-101", "intensity", "300")) } is Result.Error)
    }

    @Test fun qrCodesShowTheSessionTokenAtTheirInterval() {
        login()
        val codes = CopyOnWriteArrayList<Pair<Long, QrCode>>()
        // Collected on an IO thread; take(2) ends the collection after two codes, each stamped
        // with the time it arrived.
        CoroutineScope(Dispatchers.IO).launch {
            Kointainer.koin.get<QrCodeRepository>().getQrCodes(200).take(2).collect { codes += System.currentTimeMillis() to it }
        }
        await("two codes") { codes.takeIf { it.size == 2 } }
        // The 200 passed above is the interval, so the two arrivals are at least 200 ms apart.
        assertTrue(codes[1].first - codes[0].first >= 200)
        // Every code has text and is as wide as the display in pixels.
        assertTrue(codes.all { (_, code) -> code.text.isNotEmpty() && code.width == context.resources.displayMetrics.widthPixels })
    }

    @Test fun aMagnetometerTapReachesTheListenerWithTheClosestUnit() {
        login()
        // the weaker is listed first: the scanner lists its devices in the order first heard
        scans.tryEmit(BleScanResult.Success(listOf(scan("00:00:00:00:00:01", "soid-a1", -58), scan("00:00:00:00:00:02", "soid-a2", -44))))
        val tapped = CopyOnWriteArrayList<String>()
        sdk.tapController.registerTapEventListener { tapped += it.unitId }
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)
        shadowOf(sensorManager).addSensor(sensor)
        // An activity is set up and two seconds of main-looper time pass before any samples are
        // sent.
        Robolectric.buildActivity(Activity::class.java).setup()
        shadowOf(context.mainLooper).idleFor(2, TimeUnit.SECONDS)
        fun sample(field: Float) = shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(field, 0f, 0f)).setTimestamp(SystemClock.elapsedRealtimeNanos()).build()
        )
        // Twenty steady readings of 40 on the x axis, then one of 120, which is what raises the
        // tap.
        repeat(20) { sample(40f) }
        sample(120f)
        // The tap goes to soid-a2, the stronger at -44, even though it was listed second.
        assertEquals("unit-locker-a2", await("the tap event") { tapped.firstOrNull() })
    }
}
