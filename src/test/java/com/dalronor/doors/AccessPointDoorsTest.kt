package com.dalronor.doors

import android.Manifest
import android.os.SystemClock
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.dalronor.doors.favorites.FavoritesHelper
import com.dalronor.doors.favorites.v2.FavoriteListFragment
import com.dalronor.doors.favorites.v2.FavoriteListViewModel
import com.dalronor.doors.favorites.v2.FavoriteViewItem
import com.dalronor.doors.nearby.v2.NearbyAccessPointFragment
import com.dalronor.doors.nearby.v2.NearbyAccessPointViewModel
import com.dalronor.doors.opening.v2.OpenDoorFragment
import com.dalronor.doors.opening.v2.OpenDoorViewModel
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.domain.accesspoint.Nearby
import com.dalronor.smartspaces.domain.accesspoint.internal.InternalAccessPoint
import com.dalronor.smartspaces.domain.accesspoint.internal.TapKeyOpeningProvider
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScanResult
import com.dalronor.smartspaces.domain.internal.bluetooth.BleServiceId
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.AppBuildConfiguration
import com.dalronor.smartworkspace.app.SdkStandIns
import com.dalronor.smartworkspace.app.SmartWorkspaceApp
import com.dalronor.smartworkspace.app.activities.main.SingleActivity
import com.dalronor.stubs.backend.BackendStub
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import no.nordicsemi.android.support.v18.scanner.ScanRecord
import no.nordicsemi.android.support.v18.scanner.ScanResult
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.keystore.AndroidKeyStoreStandIn
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import java.nio.file.Paths
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The doors tab with access points (the second generation) from the app's start, logged in against
 * the backend replacement. The locks stand in at the SDK's Tapkey plug-in: an advertisement named by
 * its access point's id puts that one nearby (at the scan's distance), and an opening is recorded.
 */
@RunWith(RobolectricTestRunner::class)
class AccessPointDoorsTest {

    companion object {
        private lateinit var backend: BackendStub
        private val flag = AppBuildConfiguration.PROPERTY_PREFIX + "access_point_api_enabled"

        @BeforeClass @JvmStatic fun startBackend() {
            // the seed's data, the main entrance open at all hours (its office hours would make
            // the opening depend on the time of the run)
            val seed = com.google.gson.JsonParser.parseString(Files.readString(Paths.get("stubs/backend/seed.json"))).asJsonObject
            seed.getAsJsonArray("accessPoints").map { it.asJsonObject }.first { it["id"].asString == "ap-main" }
                .add("permissionsIds", com.google.gson.JsonArray().apply { add("perm-always") })
            val file = Files.createTempFile("seed", ".json").also { Files.writeString(it, seed.toString()) }
            backend = BackendStub.start(0, file)
            System.setProperty(AppBuildConfiguration.PROPERTY_PREFIX + "base_url", backend.baseUrl())
            System.setProperty(flag, "true")
        }

        @AfterClass @JvmStatic fun stopBackend() {
            System.clearProperty(AppBuildConfiguration.PROPERTY_PREFIX + "base_url")
            System.clearProperty(flag)
            backend.stop()
        }
    }

    private val app = ApplicationProvider.getApplicationContext<SmartWorkspaceApp>()
    private lateinit var activity: SingleActivity
    private val opened = CopyOnWriteArrayList<String>()

    @Before fun setUp() {
        SdkStandIns.scans.resetReplayCache()
        SdkStandIns.tapkeyLocks = object : TapKeyOpeningProvider() {
            override fun isResponsible(accessPoint: AccessPoint) = true
            override suspend fun open(accessPoint: AccessPoint): Result<Unit> = Result.Success(Unit).also { opened += accessPoint.id }
            override fun updateNearbyStatus(bleScan: BleScan.Tapkey, accessPoints: List<InternalAccessPoint>) = accessPoints.map {
                val device = bleScan.currentScanResult.device
                if (it.id == device.name) it.copy(nearby = Nearby(device, bleScan.averageDistance)) else it
            }
        }
        SdkStandIns.install()
        AndroidKeyStoreStandIn.install()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        activity = Robolectric.buildActivity(SingleActivity::class.java).setup().get()
        val userManager = GlobalContext.get().get<UserManager>()
        await("NotLoggedIn") { userManager.statusLiveData.value as? UserManager.Status.NotLoggedIn }
        assertTrue(runBlocking(Dispatchers.IO) { userManager.usernamePasswordLogin("anna@example.com", "anna-secret-1") } is Result.Success)
        await("Ready") { userManager.statusLiveData.value?.takeIf { it == UserManager.Status.Ready } }
    }

    @After fun tearDown() = SdkStandIns.resetTapkeyLocks()

    private fun <T> await(what: String, read: () -> T?): T {
        repeat(2000) {
            shadowOf(app.mainLooper).idleFor(Duration.ofMillis(10))
            read()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** Advertisements of the access points' locks (the Tapkey service), each at its signal strength. */
    private fun advertise(vararg lockRssi: Pair<String, Int>) {
        val adapter = app.getSystemService(android.bluetooth.BluetoothManager::class.java)!!.adapter
        val uuid = BleServiceId.Tapkey.uuid.uuid
        val record = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).put(17).put(7)
            .putLong(uuid.leastSignificantBits).putLong(uuid.mostSignificantBits).array()
        val parse = ScanRecord::class.java.getDeclaredMethod("parseFromBytes", ByteArray::class.java).apply { isAccessible = true }
        SdkStandIns.scans.tryEmit(BleScanResult.Success(lockRssi.mapIndexed { i, (id, rssi) ->
            val device = adapter.getRemoteDevice("00:AA:00:00:00:0$i").also { shadowOf(it).setName(id) }
            ScanResult(device, parse.invoke(null, record) as ScanRecord, rssi, SystemClock.elapsedRealtimeNanos())
        }))
    }

    private fun fragments(): List<Fragment> {
        val host = activity.supportFragmentManager.findFragmentById(at.kimba.smartspaces.R.id.navHostContainer) as NavHostFragment
        return host.childFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
    }

    private inline fun <reified F : Fragment, reified V : ViewModel> viewModelOf(): V =
        ViewModelProvider(await(F::class.java.simpleName) { fragments().filterIsInstance<F>().firstOrNull() })[V::class.java]

    private fun <T> Flow<T>.latest(): () -> T? {
        var last: T? = null
        activity.lifecycleScope.launch { collect { last = it } }
        return { last }
    }

    @Test fun theNearestAccessPointIsListedAndOpens() {
        val nearby = viewModelOf<NearbyAccessPointFragment, NearbyAccessPointViewModel>()
        val state = nearby.state.latest()
        // the locks keep advertising, as they do
        val shown = await("the nearest") { advertise("ap-garage" to -80, "ap-main" to -50); (state() as? NearbyAccessPointViewModel.State.Nearby)?.takeIf { it.accessPointView.id == "ap-main" } }
        assertEquals("Main Entrance", shown.accessPointView.name)

        nearby.onAccessPointViewClicked(shown.accessPointView)
        val opening = viewModelOf<OpenDoorFragment, OpenDoorViewModel>().openDoorStateFlow.latest()
        await("opened") { opening() as? OpenDoorViewModel.State.Success }
        assertEquals(listOf("ap-main"), opened)
    }

    @Test fun aFavouriteIsMarkedAndADoorOutOfRangeShowsItsError() {
        advertise("ap-main" to -50)
        await("the doors tab") { fragments().filterIsInstance<NearbyContainerFragment>().firstOrNull() }
            .requireView().requireViewById<ViewPager2>(R.id.view_pager).currentItem = DoorTabs.Favorites.index
        val favorites = viewModelOf<FavoriteListFragment, FavoriteListViewModel>()
        val items = favorites.favoriteViewsFlow.latest()
        fun garage(): FavoriteViewItem? = items()?.firstOrNull { it.id == "ap-garage" }
        favorites.toggleFavorite(await("the list") { garage() })
        assertTrue(await("starred") { garage()?.takeIf { it.isFavorite } }.isFavorite)
        assertEquals(setOf("ap-garage"), GlobalContext.get().get<FavoritesHelper>().getFavoriteUnits())

        // the garage's lock is not advertised: it can't be opened from here
        favorites.onAccessPointClicked(garage()!!)
        await("the error") { ShadowToast.getTextOfLatestToast()?.takeIf { it == app.getString(R.string.error_door_not_nearby) } }
        assertTrue(opened.isEmpty())
    }
}
