package com.dalronor.doors

import android.Manifest
import android.bluetooth.BluetoothManager
import android.location.LocationManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.dalronor.doors.favorites.FavoritesHelper
import com.dalronor.doors.favorites.v2.FavoriteListFragment
import com.dalronor.doors.favorites.v2.FavoriteListViewModel
import com.dalronor.doors.favorites.v2.FavoriteViewItem
import com.dalronor.doors.nearby.v2.NearbyAccessPointFragment
import com.dalronor.doors.nearby.v2.NearbyAccessPointViewModel
import com.dalronor.doors.opening.v2.OpenDoorFragment
import com.dalronor.doors.opening.v2.OpenDoorViewModel
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.worker.LoginTapkeyWorker
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.AppBuildConfiguration
import com.dalronor.smartworkspace.app.SmartWorkspaceApp
import com.dalronor.smartworkspace.app.activities.main.SingleActivity
import com.dalronor.stubs.backend.BackendStub
import com.dalronor.stubs.lock.BleLockStub
import com.dalronor.stubs.trustservice.TrustServiceStub
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import net.dalsalix.mc.common.R.string.ble_service_id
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
import tapkey.TapkeyServiceFactory
import java.nio.file.Files
import java.nio.file.Paths
import java.time.Duration
import java.util.Base64

/**
 * The doors tab with access points (the second generation) from the app's start, logged in against
 * the backend replacement, with the app's own scanner and Tapkey glue: the access points' locks
 * (stand-ins behind Robolectric's Bluetooth) advertise into the scanner, the trust service stand-in
 * holds the user's key to the main entrance's lock, none to the garage's.
 */
@RunWith(RobolectricTestRunner::class)
class AccessPointDoorsTest {

    companion object {
        private lateinit var backend: BackendStub
        private lateinit var trust: TrustServiceStub
        private lateinit var key: TrustServiceStub.Key
        /**
         * The property is set to "true" before any activity starts and is cleared after the class.
         */
        private val flag = AppBuildConfiguration.PROPERTY_PREFIX + "access_point_api_enabled"

        @BeforeClass @JvmStatic fun startBackend() {
            // the seed's data, the main entrance open at all hours (its office hours would make
            // the opening depend on the time of the run)
            val seed = com.google.gson.JsonParser.parseString(Files.readString(Paths.get("stubs/backend/seed.json"))).asJsonObject
            // first throws if the seed has no "ap-main"; its permissionsIds is replaced with the
            // single "perm-always".
            seed.getAsJsonArray("accessPoints").map { it.asJsonObject }.first { it["id"].asString == "ap-main" }
                .add("permissionsIds", com.google.gson.JsonArray().apply { add("perm-always") })
            val file = Files.createTempFile("seed", ".json").also { Files.writeString(it, seed.toString()) }
            // Port 0 lets the stub choose a free port.
            backend = BackendStub.start(0, file)
            System.setProperty(AppBuildConfiguration.PROPERTY_PREFIX + "base_url", backend.baseUrl())
            System.setProperty(flag, "true")
            trust = TrustServiceStub.start(0)
            trust.addUser("tapkey-token-anna-0001", "tk-anna")
            // The same Base64 text is decoded as the lobby lock's identifier in setUp; the
            // returned key's keyRef and secret are installed only in that lock.
            key = trust.grant("tk-anna", "AQIDBAUGBwgJCg==")
            System.setProperty(TapkeyServiceFactory.BASE_URL_PROPERTY, trust.baseUrl())
        }

        @AfterClass @JvmStatic fun stopBackend() {
            System.clearProperty(AppBuildConfiguration.PROPERTY_PREFIX + "base_url")
            System.clearProperty(flag)
            System.clearProperty(TapkeyServiceFactory.BASE_URL_PROPERTY)
            backend.stop()
            trust.stop()
        }
    }

    private val app = ApplicationProvider.getApplicationContext<SmartWorkspaceApp>()
    private lateinit var activity: SingleActivity
    private lateinit var lobby: BleLockStub
    private lateinit var garage: BleLockStub

    @Before fun setUp() {
        AndroidKeyStoreStandIn.install()
        // The test WorkManager uses the app's own configuration and exists before the activity is
        // built and enqueues work.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, app.workManagerConfiguration)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        // The !! fails the set-up if the system offers no BluetoothManager.
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        lobby = BleLockStub(app, Base64.getDecoder().decode("AQIDBAUGBwgJCg=="), app.getString(ble_service_id), "00:AA:00:00:00:01")
        lobby.install(key.keyRef, key.secret)
        // The garage lock gets no install call, so it holds no key and refuses the user.
        garage = BleLockStub(app, Base64.getDecoder().decode("CwwNDg8QERITFA=="), app.getString(ble_service_id), "00:AA:00:00:00:02")
        val controller = Robolectric.buildActivity(SingleActivity::class.java).setup()
        activity = controller.get()
        val userManager = GlobalContext.get().get<UserManager>()
        await("NotLoggedIn") { userManager.statusLiveData.value as? UserManager.Status.NotLoggedIn }
        assertTrue(runBlocking(Dispatchers.IO) { userManager.usernamePasswordLogin("anna@example.com", "anna-secret-1") } is com.dalronor.response.Result.Success)
        await("Ready") { userManager.statusLiveData.value?.takeIf { it == UserManager.Status.Ready } }
        // back from the login, the app enqueues the Tapkey login and the poll of the user's keys
        controller.pause().stop().start().resume()
        // works is re-queried on every poll, so each pass sees the latest states.
        fun works() = WorkManager.getInstance(app).getWorkInfosForUniqueWork(LoginTapkeyWorker.CLASS_NAME).get()
        // Each enqueued work has its constraints marked as met, which lets the test WorkManager
        // run it.
        await("the Tapkey login work") { works().takeIf { it.isNotEmpty() } }.forEach { WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(it.id) }
        // all() would hold for an empty list; the await before it has already seen at least one
        // entry.
        await("the Tapkey login and the keys' poll") { works().takeIf { infos -> infos.all { it.state == WorkInfo.State.SUCCEEDED } } }
    }

    /**
     * Unlike a plain idle, each pass moves the main looper's clock on by 10 ms, so delayed tasks
     * such as scan updates come due; 2000 passes allow about 20 s.
     */
    private fun <T> await(what: String, read: () -> T?): T {
        repeat(2000) {
            shadowOf(app.mainLooper).idleFor(Duration.ofMillis(10))
            read()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun fragments(): List<Fragment> {
        val host = activity.supportFragmentManager.findFragmentById(at.kimba.smartspaces.R.id.navHostContainer) as NavHostFragment
        // Only the nav host's fragments and their direct children are searched, which is enough to
        // reach the fragments inside the doors pager.
        return host.childFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
    }

    private inline fun <reified F : Fragment, reified V : ViewModel> viewModelOf(): V =
        ViewModelProvider(await(F::class.java.simpleName) { fragments().filterIsInstance<F>().firstOrNull() })[V::class.java]

    private fun <T> Flow<T>.latest(): () -> T? {
        var last: T? = null
        // Collection runs in the activity's lifecycleScope on the main thread, so last changes
        // only while the looper turns; it stops when that scope is cancelled.
        activity.lifecycleScope.launch { collect { last = it } }
        // The lambda reads null until the flow's first emission.
        return { last }
    }

    @Test fun theNearestAccessPointIsListedAndOpens() {
        val nearby = viewModelOf<NearbyAccessPointFragment, NearbyAccessPointViewModel>()
        val state = nearby.state.latest()
        // both in range, the weaker one advertising last, again and again
        lobby.advertise(-50)
        // The lobby advertises once at -50 and the garage 30 times at -65, each followed by 10 ms
        // of looper time, so the garage is always the most recent advertisement.
        repeat(30) { garage.advertise(-65); shadowOf(app.mainLooper).idleFor(Duration.ofMillis(10)); Thread.sleep(10) }
        // The garage keeps advertising during the wait; the nearest shown must still be the
        // stronger lobby, named "Main Entrance".
        val shown = await("the nearest") { garage.advertise(-65); state() as? NearbyAccessPointViewModel.State.Nearby }
        assertEquals("Main Entrance", shown.accessPointView.name)

        nearby.onAccessPointViewClicked(shown.accessPointView)
        val opening = viewModelOf<OpenDoorFragment, OpenDoorViewModel>().openDoorStateFlow.latest()
        // Success of the door screen's state goes with exactly one opening counted by the lobby
        // lock.
        await("opened") { opening() as? OpenDoorViewModel.State.Success }
        assertEquals(1, lobby.opened)
    }

    @Test fun aFavouriteIsMarkedADoorOutOfRangeShowsItsErrorAndALockWithoutAKeyRefuses() {
        lobby.advertise(-50)
        await("the doors tab") { fragments().filterIsInstance<NearbyContainerFragment>().firstOrNull() }
            .requireView().requireViewById<ViewPager2>(R.id.view_pager).currentItem = DoorTabs.Favorites.index
        val favorites = viewModelOf<FavoriteListFragment, FavoriteListViewModel>()
        val items = favorites.favoriteViewsFlow.latest()
        // Each call re-reads the latest emitted list, so the item's favourite and nearby flags are
        // fresh.
        fun garage(): FavoriteViewItem? = items()?.firstOrNull { it.id == "ap-garage" }
        favorites.toggleFavorite(await("the list") { garage() })
        assertTrue(await("starred") { garage()?.takeIf { it.isFavorite } }.isFavorite)
        // The star is also kept by FavoritesHelper, which then holds only "ap-garage".
        assertEquals(setOf("ap-garage"), GlobalContext.get().get<FavoritesHelper>().getFavoriteUnits())

        // the garage's lock is not advertised: it can't be opened from here
        favorites.onAccessPointClicked(garage()!!)
        // The not-nearby error shows as a toast, without opening the door screen.
        await("the error") { ShadowToast.getTextOfLatestToast()?.takeIf { it == app.getString(R.string.error_door_not_nearby) } }

        // in range, the garage's lock refuses the user, who holds no key to it
        favorites.onAccessPointClicked(await("the garage nearby") { garage.advertise(-50); garage()?.takeIf { it.isNearby } })
        val opening = viewModelOf<OpenDoorFragment, OpenDoorViewModel>().openDoorStateFlow.latest()
        await("refused") { opening() as? OpenDoorViewModel.State.Failed }
        // The Failed state goes with the garage lock not opening even once.
        assertEquals(0, garage.opened)
    }
}
