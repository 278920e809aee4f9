/*
 * Builds the Tapkey glue the way the SDK does, through TapkeyKoinModule's modules and
 * DalronorSdkWorkerFactory, and runs it against a TrustServiceStub and BleLockStub locks on
 * Robolectric's Bluetooth. setUp starts a fresh trust service per test, points the Tapkey base URL
 * property at it and sets up a test WorkManager with a synchronous executor. It also adds a module
 * that supplies that WorkManager and a token use case reading the mutable backendToken. Tests
 * drive unique works through runWork, and drive suspend calls through await, which keeps the main
 * looper turning while the calls run on the IO dispatcher. tearDown closes Kointainer and the
 * trust service after each test.
 */
package com.dalronor.tapkey

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.storage.StorageManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import ble.UuidUtils
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.domain.accesspoint.Nearby
import com.dalronor.smartspaces.domain.accesspoint.internal.InternalAccessPoint
import com.dalronor.smartspaces.domain.accesspoint.internal.InternalAccessPoint.NearbyExploration
import com.dalronor.smartspaces.domain.accesspoint.internal.TapKeyOpeningProvider
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.GetTapkeyAccessToken
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.TapkeyAccessToken
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.worker.UpdateTapkeyAccessTokenWorker
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan
import com.dalronor.smartspaces.domain.internal.bluetooth.BleServiceId
import com.dalronor.smartspaces.domain.internal.bluetooth.averager.KalmanSignalAverager
import com.dalronor.smartspaces.sdk.DalronorSdkWorkerFactory
import com.dalronor.stubs.lock.BleLockStub
import com.dalronor.stubs.trustservice.TrustServiceStub
import com.dalronor.tapkey.internal.EnqueueTapkeyWorker
import com.dalronor.tapkey.internal.PollTapkeyTrustServiceUseCase
import com.dalronor.tapkey.internal.PollTapkeyTrustedServiceWorker
import com.dalronor.tapkey.internal.facade.TapkeyFacade
import com.dalronor.tapkey.internal.user.TapkeyUser
import com.dalronor.tapkey.koin.TapkeyKoinModule
import com.dalronor.util.koin.Kointainer
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import net.dalsalix.mc.common.R
import no.nordicsemi.android.support.v18.scanner.ScanRecord
import no.nordicsemi.android.support.v18.scanner.ScanResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tapkey.TapkeyServiceFactory

/**
 * The glue as the SDK's Koin and DalronorSdkWorkerFactory build it, against the trust service
 * stand-in and stand-in locks behind Robolectric's Bluetooth.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = Application::class)
class TapkeyGlueTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var trust: TrustServiceStub
    private lateinit var workManager: WorkManager
    private var backendToken = "token-a"

    @Before
    fun setUp() {
        // Both Bluetooth permissions are granted to the application before any glue is built.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        trust = TrustServiceStub.start(0)
        // token-a maps to user-a on the trust service, and backendToken starts with the same
        // value.
        trust.addUser("token-a", "user-a")
        // Set before Koin is initialised, ahead of any service the modules build.
        System.setProperty(TapkeyServiceFactory.BASE_URL_PROPERTY, trust.baseUrl())
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app,
            Configuration.Builder().setExecutor(SynchronousExecutor()).setWorkerFactory(DalronorSdkWorkerFactory()).build()
        )
        workManager = WorkManager.getInstance(app)
        // the backend's token use case stands in for the app backend: it hands out the current token
        val backend = module {
            single { workManager }
            // A factory whose override reads backendToken at call time, so each execute returns
            // the field's current value.
            factory<GetTapkeyAccessToken> {
                object : GetTapkeyAccessToken {
                    override suspend fun execute() = Result.Success(TapkeyAccessToken(backendToken))
                }
            }
        }
        // The backend module is appended after all of the SDK's Tapkey modules.
        Kointainer.init(koinApplication { modules(TapkeyKoinModule.allModules(app) + backend) })
    }

    @After
    fun tearDown() {
        Kointainer.close()
        trust.stop()
    }

    private inline fun <reified T : Any> get(): T = Kointainer.koin.get()

    /** Runs the block off the main thread while the main looper turns. */
    private fun <T> await(block: suspend () -> T): T {
        @Suppress("OPT_IN_USAGE")
        val deferred = GlobalScope.async(Dispatchers.IO) { block() }
        val end = System.currentTimeMillis() + 20000
        while (!deferred.isCompleted && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(2)
        }
        // A block still running after 20 s fails here. If the block threw, getCompleted rethrows
        // that exception.
        assertTrue("did not end", deferred.isCompleted)
        @Suppress("OPT_IN_USAGE")
        return deferred.getCompleted()
    }

    /** Lets the unique work's current request run, its constraints met, and waits for its end. */
    private fun runWork(uniqueName: String): WorkInfo {
        // Takes the first request of the unique work that is in the ENQUEUED state, and throws
        // NoSuchElementException if there is none. Marking its constraints met lets the
        // synchronous executor run it.
        val info = workManager.getWorkInfosForUniqueWork(uniqueName).get().first { it.state == WorkInfo.State.ENQUEUED }
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(info.id)
        return await {
            // Polls the request's WorkInfo every 10 ms inside await until the state is finished:
            // succeeded, failed or cancelled.
            var now = workManager.getWorkInfoById(info.id).get()!!
            while (!now.state.isFinished) {
                Thread.sleep(10)
                now = workManager.getWorkInfoById(info.id).get()!!
            }
            now
        }
    }

    /**
     * The Tapkey exploration carries the lock id as Base64. The point's id uses only the first
     * byte, so {1,2,3,4} gives ap-1 and an id starting with 0x0A gives ap-10.
     */
    private fun accessPoint(lockId: ByteArray, nearby: Nearby = Nearby()) = InternalAccessPoint(
        id = "ap-" + lockId[0], name = "door", iconType = AccessPoint.IconType.Cylinder,
        nearbyExplorationMap = mapOf(NearbyExploration.Tapkey::class to NearbyExploration.Tapkey.from(Base64.getEncoder().encodeToString(lockId))),
        nearby = nearby, timezone = null, accessPermissions = emptySet()
    )

    /**
     * A remote device from Robolectric's Bluetooth adapter, matched by the same address strings
     * given to the lock stubs and the scan.
     */
    private fun device(address: String) =
        (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.getRemoteDevice(address)

    @Test
    fun logsInThroughTheWorkerPollsTheKeysAndOpensTheLock() {
        val doorId = byteArrayOf(1, 2, 3, 4)
        // The trust service grants user-a a key for the door's Base64 id. Only the door gets that
        // key installed; the other lock has none.
        val key = trust.grant("user-a", Base64.getEncoder().encodeToString(doorId))
        val door = BleLockStub(app, doorId, app.getString(R.string.ble_service_id), "AA:BB:CC:00:00:01")
        door.install(key.keyRef, key.secret)
        val otherId = byteArrayOf(9, 9, 9, 9)
        val other = BleLockStub(app, otherId, app.getString(R.string.ble_service_id), "AA:BB:CC:00:00:02")

        // The login work runs twice. After the second run the trust service has seen a DELETE on a
        // mobile's Notifications path, and the periodic poll work is enqueued exactly once.
        EnqueueTapkeyWorker.enqueueLoginTapkeyWorker(workManager)
        assertEquals(WorkInfo.State.SUCCEEDED, runWork(LoginTapkeyWorkerName).state)
        assertEquals(listOf("user-a"), get<TapkeyFacade>().getUsers().map { it.id })
        assertEquals(WorkInfo.State.SUCCEEDED, runWork(LoginTapkeyWorkerName).state)
        assertTrue(trust.calls.any { it.startsWith("DELETE Mobiles/") && it.contains("/Notifications/") })
        val periodic = workManager.getWorkInfosForUniqueWork(PollTapkeyTrustedServiceWorker.periodicWorkParameter().uniqueWorkName).get()
        assertEquals(WorkInfo.State.ENQUEUED, periodic.single().state)

        val provider = get<TapKeyOpeningProvider>()
        // Opens through the provider with the door reported nearby at its address; the stub then
        // counts exactly one opening.
        assertEquals(Result.Success(Unit), await { provider.open(accessPoint(doorId, Nearby(device("AA:BB:CC:00:00:01"), 1f))) })
        assertEquals(1, door.opened)
        // a lock the user holds no key for refuses, and the refusal is an error
        assertTrue(await { provider.open(accessPoint(otherId, Nearby(device("AA:BB:CC:00:00:02"), 1f))) } is Result.Error)
        assertEquals(0, other.opened)
    }

    @Test
    fun updateNearbyStatusMarksOnlyTheAccessPointWhoseLockIdIsAdvertised() {
        // Two access points whose lock ids differ only in the last byte.
        val advertised = accessPoint(byteArrayOf(0x0A, 0x0B, 0x0C, 0x0D))
        val elsewhere = accessPoint(byteArrayOf(0x0A, 0x0B, 0x0C, 0x0E))
        // The structure ends with the four lock-id bytes of the advertised point.
        val lockAd = byteArrayOf(10, -1, 0x59, 0x00, 0x01, 4, 0, 0x0A, 0x0B, 0x0C, 0x0D)
        val provider = get<TapKeyOpeningProvider>()

        val updated = provider.updateNearbyStatus(scan(lockAd), listOf(advertised, elsewhere))
        // The first point gets the scanned device together with the 2f passed into BleScan.Tapkey
        // in scan(); the second comes back as the very same instance.
        assertEquals(Nearby(device("AA:BB:CC:00:00:03"), 2f), updated[0].nearby)
        assertSame(elsewhere, updated[1])
        // an advertisement without the lock's service data leaves every access point as it was
        val points = listOf(advertised, elsewhere)
        assertEquals(points, provider.updateNearbyStatus(scan(byteArrayOf()), points))
    }

    /** A scan of the device, its record holding the Tapkey service UUID and the given structure. */
    private fun scan(structure: ByteArray): BleScan.Tapkey {
        // The record is a fixed prefix, then the bytes of the Tapkey service UUID, then the given
        // structure.
        val record = ByteArrayOutputStream().apply {
            write(byteArrayOf(2, 0x01, 0x06, 17, 0x07))
            write(UuidUtils.uuidToBytes(BleServiceId.Tapkey.uuid.toString()))
            write(structure)
        }.toByteArray()
        // parseFromBytes is reached by reflection with isAccessible set, then invoked statically
        // on the raw record.
        val parse = ScanRecord::class.java.getDeclaredMethod("parseFromBytes", ByteArray::class.java).apply { isAccessible = true }
        val result = ScanResult(device("AA:BB:CC:00:00:03"), parse.invoke(null, record) as ScanRecord, -60, 0)
        // The RSSI is -60 both in the ScanResult and in the scan, and 2f is the value that the
        // updated Nearby carries.
        return BleScan.Tapkey(KalmanSignalAverager(1), result, null, 2f, -60f)
    }

    @Test
    fun aRefusedTokenEnqueuesTheTokenUpdateWhichStoresTheBackendsFreshToken() {
        val facade = get<TapkeyFacade>()
        // The facade first logs in with token-a, which the trust service knows.
        assertEquals(Result.Success("user-a"), await { facade.logInAsync(TapkeyAccessToken("token-a"), tasks.CancellationTokens.NONE) })
        // the trust service no longer takes the stored token; the backend has a fresh one
        facade.updateAccessToken(TapkeyUser("user-a"), TapkeyAccessToken("token-expired"))
        trust.addUser("token-b", "user-a")
        backendToken = "token-b"

        // Polling with the rejected token enqueues the update work under its class name. Running
        // that work fetches the backend's current token-b and stores it for user-a.
        await { get<PollTapkeyTrustServiceUseCase>().execute() }
        val update = UpdateTapkeyAccessTokenWorker::class.java.name
        assertEquals(WorkInfo.State.ENQUEUED, workManager.getWorkInfosForUniqueWork(update).get().single().state)
        assertEquals(WorkInfo.State.SUCCEEDED, runWork(update).state)
        assertEquals("token-b", StorageManager(app).authDataStore.get("", "user-a")!!.accessToken)
    }

    private companion object {
        /**
         * The unique work name under which runWork finds the login work.
         */
        val LoginTapkeyWorkerName: String =
            com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.worker.LoginTapkeyWorker.CLASS_NAME
    }
}
