package com.dalronor.blueid

import android.Manifest
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdStatus
import com.dalronor.smartspaces.exception.BlueIdOpeningException
import com.dalronor.smartspaces.exception.NoAccessToSecureObjectIdException
import com.dalronor.stubs.solmedex.BleLockStandIn
import com.dalronor.stubs.solmedex.TrustCenterStandIn
import java.time.Duration
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import net.solmedex.SdkProperty
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import android.content.Context
import com.dalronor.blueid.koin.BlueIdKoinModule
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.threeten.bp.Instant

/**
 * The glue as the SDK's Koin module builds it, set up against the trust-center stand-in and opening the
 * stand-in lock behind Robolectric's Bluetooth.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class BlueIdGlueTest {
    private val service = UUID.fromString("00005301-0000-1000-8000-00805f9b34fb")
    private lateinit var trustCenter: TrustCenterStandIn
    private lateinit var context: Application
    private lateinit var lock: BleLockStandIn
    private lateinit var dataSource: BlueIDSdkDataSource

    @Before
    fun setUp() {
        trustCenter = TrustCenterStandIn()
        trustCenter.addApiKey("api-key-1")
        // "door-1" is the only secured object registered, which is why getSecureObjectIds returns
        // just that id and "door-2" is refused later.
        trustCenter.add(TrustCenterStandIn.SecuredObject("door-1", "lock-door-1", service.toString(), "tokn", "time"))
        // These properties are set before the data source is built and initialised, so they are in
        // place when it first reads them.
        SdkProperty.ALLOW_HTTP.set("true")
        SdkProperty.ACCESS_URL.set(trustCenter.url())
        SdkProperty.DISABLE_BLE_SCANNING.set("false")
        context = ApplicationProvider.getApplicationContext()
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // Initialised before the data source is built and synchronised, so the periodic sync work
        // that the first test looks up is recorded in this test WorkManager.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        lock = BleLockStandIn(context, "door-1", "lock-door-1", service, "00:11:22:33:44:55")
        // A separate koinApplication, not the global context, builds the data source from all the
        // SDK modules plus a binding for Robolectric's Context.
        dataSource = koinApplication { modules(BlueIdKoinModule.allModules() + module { single<Context> { context } }) }.koin.get()
        runBlocking {
            assertTrue(dataSource.initialize("api-key-1", trustCenter.url()) is Result.Success)
            assertTrue(dataSource.synchronize() is Result.Success)
        }
    }

    @After
    fun tearDown() {
        runBlocking { dataSource.destroy() }
        trustCenter.stop()
    }

    /** Runs the opening off the main thread while the main looper turns and the lock advertises. */
    private fun open(enableTime: () -> Result<Unit>, disableTime: () -> Result<Unit>, id: String = "door-1"): Result<Unit> {
        // A new single-thread executor runs the blocking opening, which leaves this thread free to
        // pump the looper; the progress callback ignores both of its arguments.
        val result = Executors.newSingleThreadExecutor().submit(Callable {
            runBlocking { dataSource.open(id, { enableTime() }, { disableTime() }) { _, _ -> } }
        })
        // The wait is bounded at 30 s of wall time; each pass advertises once, moves the main
        // looper's clock on by 10 ms and sleeps 1 ms.
        val end = System.currentTimeMillis() + 30000
        while (!result.isDone && System.currentTimeMillis() < end) {
            lock.advertise()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(1)
        }
        // get waits at most one more second, so an opening still running then ends in a
        // TimeoutException, and an exception thrown inside open arrives wrapped in an
        // ExecutionException.
        return result.get(1, TimeUnit.SECONDS)
    }

    @Test
    fun setsUpSynchronisesSchedulesTheSyncAndOpens() {
        assertEquals(setOf("door-1"), runBlocking { dataSource.getSecureObjectIds() }.dataOrNull)
        assertTrue(dataSource.lastSynchronizationDate() > Instant.now().minusSeconds(30))
        // Exactly one entry under the periodic parameter's unique name means set-up scheduled the
        // sync once.
        val scheduled = WorkManager.getInstance(context)
            .getWorkInfosForUniqueWork(SyncBlueIdWorker.periodicWorkParameter.uniqueWorkName).get()
        assertEquals(1, scheduled.size)
        val worker = TestListenableWorkerBuilder<SyncBlueIdWorker>(context).build()
        worker.blueIDSdkDataSource = dataSource
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })

        // Both time-sync callbacks throw, so the opening can only succeed if neither is called.
        val noTimeSync = { throw AssertionError("no time sync for a valid ticket") }
        assertTrue(open(noTimeSync, noTimeSync) is Result.Success)
        assertEquals(1, lock.opened)
        assertEquals(BlueIdStatus.Waiting, dataSource.status().value)

        val unknown = open(noTimeSync, noTimeSync, id = "door-2")
        assertTrue((unknown as Result.Error).throwable is NoAccessToSecureObjectIdException)
    }

    @Test
    fun aTicketNotValidYetOnTheLockLeadsToTheTimeSyncAndOneRetry() {
        // With the lock's clock two days behind, the ticket is not yet valid by the lock's time.
        lock.clockOffsetMillis = -2 * 86400_000L
        val calls = mutableListOf<String>()
        // Only enable is called, and it fails; the opening then fails with BlueIdOpeningException,
        // disable is never reached and the lock stays shut.
        val failed = open({ calls += "enable"; Result.Error("admin mode refused") }, { calls += "disable"; Result.Success(Unit) })
        assertTrue((failed as Result.Error).throwable is BlueIdOpeningException)
        assertEquals(listOf("enable"), calls)
        assertEquals(0, lock.opened)

        calls.clear()
        // Once enable succeeds, enable and then disable both run, the lock opens once and its
        // clock ends up within a minute of the test's.
        assertTrue(open({ calls += "enable"; Result.Success(Unit) }, { calls += "disable"; Result.Success(Unit) }) is Result.Success)
        assertEquals(listOf("enable", "disable"), calls)
        assertEquals(1, lock.opened)
        assertTrue(Math.abs(lock.clockOffsetMillis) < 60_000)
    }
}
