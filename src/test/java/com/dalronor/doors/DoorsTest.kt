/*
 * Drives the unit-based doors tab of the app under Robolectric against a backend stub. Each test
 * starts from a fresh activity that is already logged in. A gateway advertises a door to the app's
 * scanner, and the gateway counts openings per actuator id when the secret it holds matches. The
 * shared gateway field is set by nearestDoor or by the test itself, and assertions read its opened
 * map. Some tests jump the main looper clock by whole seconds to trigger the screens' timeouts.
 */
package com.dalronor.doors

import android.Manifest
import android.bluetooth.BluetoothManager
import android.location.LocationManager
import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dalronor.core.view.IotUnitImageView
import com.dalronor.doors.favorites.FavoritesHeader
import com.dalronor.doors.favorites.FavoritesItemHolder
import com.dalronor.doors.favorites.FavoritesUnit
import com.dalronor.doors.search.DoorSearchActivity
import com.dalronor.doors.search.DoorSearchViewModel
import com.dalronor.doors.search.SearchHistoryHelper
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.smartworkspace.app.AppBuildConfiguration
import com.dalronor.smartworkspace.app.SmartWorkspaceApp
import com.dalronor.smartworkspace.app.activities.main.SingleActivity
import com.dalronor.stubs.backend.BackendStub
import com.dalronor.stubs.gateway.GatewayStandIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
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
import java.time.Duration

/**
 * The doors tab (unit based) from the app's start, logged in against the backend replacement: the
 * door gateway stand-in advertises and opens when the backend's message verifies.
 */
@RunWith(RobolectricTestRunner::class)
class DoorsTest {

    companion object {
        private lateinit var backend: BackendStub

        // the Application reads its base URL before a test's @Before
        @BeforeClass @JvmStatic fun startBackend() {
            backend = BackendStub.start(0)
            System.setProperty(AppBuildConfiguration.PROPERTY_PREFIX + "base_url", backend.baseUrl())
        }

        @AfterClass @JvmStatic fun stopBackend() {
            System.clearProperty(AppBuildConfiguration.PROPERTY_PREFIX + "base_url")
            backend.stop()
        }
    }

    private val app = ApplicationProvider.getApplicationContext<SmartWorkspaceApp>()
    private lateinit var activity: SingleActivity

    /**
     * Per-test setup: location, Bluetooth, keystore and permissions come before the activity is
     * built. Login waits for NotLoggedIn first and ends only once the status is Ready.
     */
    @Before fun setUp() {
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        AndroidKeyStoreStandIn.install()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        activity = Robolectric.buildActivity(SingleActivity::class.java).setup().get()
        val userManager = GlobalContext.get().get<UserManager>()
        await("NotLoggedIn") { userManager.statusLiveData.value as? UserManager.Status.NotLoggedIn }
        assertTrue(runBlocking(Dispatchers.IO) { userManager.usernamePasswordLogin("anna@example.com", "anna-secret-1") } is com.dalronor.response.Result.Success)
        await("Ready") { userManager.statusLiveData.value?.takeIf { it == UserManager.Status.Ready } }
    }

    /** Lets the main looper's clock run with the real one, so the screens' timers keep their pace. */
    private fun <T> await(what: String, read: () -> T?): T {
        // Polls 2000 rounds of 10 ms of looper time, up to 20 s, with a real 10 ms sleep between
        // rounds, and returns the first non-null read.
        repeat(2000) {
            shadowOf(app.mainLooper).idleFor(Duration.ofMillis(10))
            read()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** The gateway's advertisement (its service, its connectable id as the device name), to the app's scanner. */
    private fun advertise(gateway: GatewayStandIn) = gateway.advertise(-50)

    /**
     * Yields null both when the view is absent and when it is not shown, so callers can poll on
     * it.
     */
    private fun <V : View> visible(id: Int): V? = activity.findViewById<V>(id)?.takeIf { it.isShown }

    /**
     * Replaces the gateway field as a side effect, with the secret the backend holds for
     * act-door-main, then advertises on every round until the tile shows "Main Entrance".
     */
    private fun nearestDoor(): IotUnitImageView {
        gateway = GatewayStandIn(app, "gw-0001", "00:11:22:33:44:01", mapOf("act-door-main" to "gw-0001-secret"))
        return await("the nearest door") { advertise(gateway); visible<IotUnitImageView>(R.id.target)?.takeIf { it.iotUnit?.displayName == "Main Entrance" } }
    }

    /**
     * Reading this before nearestDoor or a test assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var gateway: GatewayStandIn

    /**
     * Returns null while the nav controller has no current destination.
     */
    private fun destination() = activity.findNavController(at.kimba.smartspaces.R.id.navHostContainer).currentDestination?.id

    @Test fun theNearestDoorIsListedFromItsAdvertisementAndOpens() {
        // apply runs nearestDoor before text is read, so the name is read after the door has
        // appeared, even though the view was looked up earlier.
        assertEquals("Main Entrance", activity.requireViewById<TextView>(R.id.unit_name).apply { nearestDoor() }.text)
        activity.requireViewById<View>(R.id.target).performClick()
        await("the open screen") { destination()?.takeIf { it == at.kimba.smartspaces.R.id.openDoorFragment } }
        await("the door open") { visible<IotUnitImageView>(R.id.target)?.takeIf { it.state == IotUnitImageView.State.Success } }
        // Exactly one opening is counted for the actuator id.
        assertEquals(1, gateway.opened["act-door-main"])
    }

    @Test fun anOpeningTheGatewayRefusesShowsItsError() {
        // The gateway holds a secret that differs from the one the backend uses for act-door-main,
        // so the backend's message does not verify and the gateway refuses.
        gateway = GatewayStandIn(app, "gw-0001", "00:11:22:33:44:02", mapOf("act-door-main" to "another-secret"))
        await("the nearest door") { advertise(gateway); visible<IotUnitImageView>(R.id.target) }.performClick()
        await("the failure message") { visible<TextView>(R.id.openingMessage) }
        assertEquals(app.getString(R.string.label_door_opening_failed), ShadowToast.getTextOfLatestToast())
        // A null count means the actuator never opened.
        assertEquals(null, gateway.opened["act-door-main"])
    }

    @Test fun anOpeningOfADoorGoneSilentEndsInItsFailure() {
        val door = nearestDoor()
        // 11 s later another gateway is heard: the scanner forgets the door, which the tab still shows
        shadowOf(app.mainLooper).idleFor(Duration.ofSeconds(11))
        // Another gateway's advertisement is what moves the scanner on; a new MAC keeps it apart
        // from the door's gateway.
        GatewayStandIn(app, "gw-other", "00:11:22:33:44:09", emptyMap()).advertise(-50)
        // The click lands on the tile that the scanner no longer backs.
        door.performClick()
        await("the open screen") { destination()?.takeIf { it == at.kimba.smartspaces.R.id.openDoorFragment } }
        // the open screen gives up on its search after 5 s
        shadowOf(app.mainLooper).idleFor(Duration.ofSeconds(5))
        await("the failure message") { visible<TextView>(R.id.openingMessage) }
    }

    @Test fun theHintLeadsToTheFavouritesWhereAStarredDoorIsListedFirst() {
        nearestDoor()
        // the hint shows after 10 s without a door picked, and switches to the favourites
        shadowOf(app.mainLooper).idleFor(Duration.ofSeconds(10))
        await("the hint") { visible<View>(R.id.notTheDeviceYouAreLookingForText) }.performClick()
        // Two children means the header row plus the one door row.
        val list = await("the favourites") { visible<RecyclerView>(R.id.recycler)?.takeIf { it.childCount == 2 } }
        fun items() = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it) }
        // Before any star, the first row's title is "Others".
        assertEquals("Others", await("the rows") { items().firstOrNull()?.itemView?.findViewById<TextView>(R.id.title) }.text)

        (items()[1] as FavoritesItemHolder).binding.favoriteStar.performClick()
        // Starring moves the door into a group whose header title is "Favourites", now the first
        // row.
        await("the favourite first") { items().firstOrNull()?.itemView?.findViewById<TextView>(R.id.title)?.takeIf { it.text == "Favourites" } }
        assertTrue((items()[1] as FavoritesItemHolder).binding.favoriteStar.isChecked)
        // The stored favourite is the actuator id, not the unit id.
        assertEquals(setOf("act-door-main"), GlobalContext.get().get<com.dalronor.doors.favorites.FavoritesHelper>().getFavoriteUnits())
    }

    @Test fun aSearchByNameKeepsItsHistoryAndOpensThePickedDoor() {
        nearestDoor()
        activity.requireViewById<View>(at.kimba.smartspaces.R.id.searchDoors).performClick()
        // Robolectric records the started intent without launching anything, so the search
        // activity is built from that intent by hand.
        val started = shadowOf(activity).nextStartedActivityForResult
        val search = Robolectric.buildActivity(DoorSearchActivity::class.java, started.intent).setup().get()
        val viewModel = ViewModelProvider(search)[DoorSearchViewModel::class.java]
        var state: DoorSearchViewModel.DoorSearchState? = null
        // Collects every state into a local variable; the await calls idle the main looper, which
        // lets this collector run.
        search.lifecycleScope.launch { viewModel.doorSearchState.collect { state = it } }

        // An upper-case fragment finds "Main Entrance", as the assertion below shows.
        viewModel.onSearchTextChanged(TextFieldValue("ENTR"))
        val found = await("the results") { state?.searchResults?.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("Main Entrance"), found.map { it.name })
        viewModel.onSearchDoneClicked("ENTR")
        viewModel.onSearchTextChanged(TextFieldValue("nothing"))
        // Waits until both the text and the empty results belong to the new term, not to a stale
        // state.
        await("no results") { state?.takeIf { it.searchResults.isEmpty() && it.searchText.text == "nothing" } }
        viewModel.onClearClicked()
        // The history lists the latest term first.
        assertEquals(listOf("nothing", "ENTR"), await("the history") { state?.searchHistory?.takeIf { it.size == 2 } })
        // Running the history term again brings back the single result that the nearby check below
        // needs.
        viewModel.onHistoryItemClicked("ENTR")

        // a door opens from the search only while it is nearby: its advertisement again, as it comes
        advertise(gateway)
        viewModel.onItemClicked(await("nearby") { state?.searchResults?.singleOrNull()?.takeIf { it.isNearby } }.iotUnit)
        await("the pick") { shadowOf(search).resultIntent }
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        @Suppress("DEPRECATION")
        assertEquals("Main Entrance", (shadowOf(search).resultIntent.getSerializableExtra("iot_unit") as IotUnit).displayName)
        // Hands the search's result back to the main activity as though the search had returned
        // it.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(search).resultIntent)
        await("the open screen") { destination()?.takeIf { it == at.kimba.smartspaces.R.id.openDoorFragment } }
        // The count must reach exactly 1.
        await("the door open") { gateway.opened["act-door-main"]?.takeIf { it == 1 } }

        // each term after a new start: the history comes back in its order and the sixth drops the oldest
        val preferences = GlobalContext.get().get<com.dalronor.util.provider.SharedPreferenceProvider>()
        // A fresh SearchHistoryHelper for each term reads the history back from preferences. Two
        // terms from the search plus these four make six, and five are kept, so "ENTR" is the one
        // gone.
        for (term in listOf("one", "two", "three", "four")) SearchHistoryHelper(preferences).addSearchText(term)
        assertEquals(listOf("nothing", "one", "two", "three", "four"), SearchHistoryHelper(preferences).searchHistory.value)
    }
}
