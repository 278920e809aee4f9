/*
 * Drives the locker tab under Robolectric against a backend stub whose seed gains two locker
 * banks, the bookings already held and an extra user. Each test logs in as a given user, switches
 * to the locker tab and follows the flow on screen. The nearby list drives the scanner: await
 * re-advertises every gateway in it as the looper clock advances. The shown lambda gives await the
 * screen's texts for its timeout message. Gateways count openings per actuator id, so the tests
 * can check which box opened.
 */
package com.dalronor.locker

import android.Manifest
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dalronor.locker.selection.LockerGroupSelectionAdapter
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.AppBuildConfiguration
import com.dalronor.smartworkspace.app.SmartWorkspaceApp
import com.dalronor.smartworkspace.app.activities.main.SingleActivity
import com.dalronor.stubs.backend.BackendStub
import com.dalronor.stubs.gateway.GatewayStandIn
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.keystore.AndroidKeyStoreStandIn
import java.io.File
import java.time.Duration
import at.kimba.smartspaces.R as AppR

/**
 * The locker tab from the app's start, logged in, against the backend replacement with two gateway
 * locker banks: B with two boxes, the first of which Ben holds now, C with one box that Ben has booked
 * from in two hours (a booking from now on, for the bank's longest duration, overlaps it). Anna books
 * in B, Carl in C.
 */
@RunWith(RobolectricTestRunner::class)
class LockerFlowTest {

    companion object {
        private lateinit var backend: BackendStub

        /**
         * Both banks allow 60 to 600 minutes and a start up to 1440 minutes ahead. Each bank's
         * boxes share the connectableId of that bank's gateway, and their secrets match those held
         * by gatewayB and gatewayC below.
         */
        private const val LOCKER_BANKS = """[
            {"id": "unit-lockers-b", "name": "Locker Bank B", "type": "locker", "parentId": "unit-floor-1",
             "bookableSetting": {"durationMinimumInMinutes": 60, "durationMaximumInMinutes": 600, "maximumStartsAtOffsetInMinutes": 1440, "requiresEndsAt": false, "requiresActuator": true},
             "actuators": [{"id": "act-locker-b1", "actuatorType": "dalronor_gateway", "name": "Box B1", "connectableId": "gw-lockers-b", "secret": "b1-secret"},
                           {"id": "act-locker-b2", "actuatorType": "dalronor_gateway", "name": "Box B2", "connectableId": "gw-lockers-b", "secret": "b2-secret"}]},
            {"id": "unit-lockers-c", "name": "Locker Bank C", "type": "locker", "parentId": "unit-floor-1",
             "bookableSetting": {"durationMinimumInMinutes": 60, "durationMaximumInMinutes": 600, "maximumStartsAtOffsetInMinutes": 1440, "requiresEndsAt": false, "requiresActuator": true},
             "actuators": [{"id": "act-locker-c1", "actuatorType": "dalronor_gateway", "name": "Box C1", "connectableId": "gw-lockers-c", "secret": "c1-secret"}]}]"""
        /**
         * This user belongs to "unit-hq" and has no module settings.
         */
        private const val CARL = """{"id": "user-carl", "username": "carl@example.com", "password": "carl-secret-3", "fullName": "Carl Moser", "email": "carl@example.com", "units": ["unit-hq"], "settings": {"modules": {}}}"""
        /**
         * Times are ISO-8601 offsets. B1 is held from one hour ago to one hour ahead. For C1, a
         * booking from now for 600 minutes ends ten hours ahead and overlaps the +2h to +3h
         * booking, which is why booking in C is refused.
         */
        private const val BENS_BOOKINGS = """[
            {"id": "booking-ben-c1", "userId": "user-ben", "unitId": "unit-lockers-c", "actuatorId": "act-locker-c1", "actuatorType": "dalronor_gateway", "startsAt": "+PT2H", "endsAt": "+PT3H"},
            {"id": "booking-ben-b1", "userId": "user-ben", "unitId": "unit-lockers-b", "actuatorId": "act-locker-b1", "actuatorType": "dalronor_gateway", "startsAt": "-PT1H", "endsAt": "+PT1H"}]"""

        @BeforeClass @JvmStatic fun startBackend() {
            val seed = JsonParser.parseString(File("stubs/backend/seed.json").readText()).asJsonObject
            seed.getAsJsonArray("units").addAll(JsonParser.parseString(LOCKER_BANKS).asJsonArray)
            seed.getAsJsonArray("bookings").addAll(JsonParser.parseString(BENS_BOOKINGS).asJsonArray)
            seed.getAsJsonArray("users").add(JsonParser.parseString(CARL))
            // The temp seed is deleted when the JVM exits.
            val file = File.createTempFile("seed", ".json").apply { writeText(seed.toString()); deleteOnExit() }
            backend = BackendStub.start(0, file.toPath())
            System.setProperty(AppBuildConfiguration.PROPERTY_PREFIX + "base_url", backend.baseUrl())
        }

        @AfterClass @JvmStatic fun stopBackend() {
            System.clearProperty(AppBuildConfiguration.PROPERTY_PREFIX + "base_url")
            backend.stop()
        }
    }

    /**
     * Runs at field initialisation for each test instance, so the keystore and permissions are in
     * place before any activity is built.
     */
    private val app = ApplicationProvider.getApplicationContext<SmartWorkspaceApp>().also {
        AndroidKeyStoreStandIn.install()
        shadowOf(it).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(it.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
    }

    /**
     * The id maps hold the same secrets as the seed, so openings verify.
     */
    private val gatewayB = GatewayStandIn(app, "gw-lockers-b", "00:00:00:00:0B:01", mapOf("act-locker-b1" to "b1-secret", "act-locker-b2" to "b2-secret"))
    private val gatewayC = GatewayStandIn(app, "gw-lockers-c", "00:00:00:00:0C:01", mapOf("act-locker-c1" to "c1-secret"))

    /** The gateways whose advertisements the scanner reports, again and again as a scanner does. */
    private var nearby = listOf<GatewayStandIn>()

    /**
     * Replaced in startOnTheLockerTab by a view of the activity's texts; until then the timeout
     * message shows null.
     */
    private var shown: () -> Any? = { null }

    /**
     * Every 10th round, once per 200 ms of looper time, each gateway in nearby advertises again.
     * Each round adds 20 ms of looper time, up to 60 s over 3000 rounds, plus a real 10 ms sleep.
     */
    private fun <T> await(what: String, read: () -> T?): T {
        repeat(3000) {
            if (it % 10 == 0) nearby.forEach { gateway -> gateway.advertise(-50) }
            shadowOf(app.mainLooper).idleFor(Duration.ofMillis(20))
            read()?.let { value -> return value }
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what; the screen shows ${shown()}")
    }

    /**
     * Builds the activity, logs in only after NotLoggedIn, waits until the bottom tabs are visible
     * and have items, then selects the locker tab.
     */
    private fun startOnTheLockerTab(user: String, password: String): SingleActivity {
        val controller = Robolectric.buildActivity(SingleActivity::class.java)
        val activity = controller.setup().get()
        shown = { activity.window.decorView.texts() }
        val userManager = GlobalContext.get().get<UserManager>()
        await("NotLoggedIn") { userManager.statusLiveData.value as? UserManager.Status.NotLoggedIn }
        assertTrue(runBlocking(Dispatchers.IO) { userManager.usernamePasswordLogin(user, password) } is com.dalronor.response.Result.Success)
        val tabs = activity.requireViewById<BottomNavigationView>(AppR.id.bottomTabs)
        await("the tabs") { tabs.takeIf { it.visibility == View.VISIBLE && it.menu.size() > 0 } }
        tabs.selectedItemId = AppR.id.lockerFragment
        return activity
    }

    /**
     * Matches only a shown view with both this id and exactly this text.
     */
    private fun SingleActivity.shownText(id: Int, text: String): TextView? = findViewById<TextView>(id)?.takeIf { it.isShown && it.text == text }

    @Test fun noneNearbyThenALockerIsBookedOpenedAndTheBookingEnded() {
        val activity = startOnTheLockerTab("anna@example.com", "anna-secret-1")
        // nearby is still empty here, so no gateway advertises.
        await("no lockers nearby") { activity.window.decorView.shownViewWithText("No lockers nearby") }

        // From now on, await advertises gateway B.
        nearby = listOf(gatewayB)
        await("the proposed bank") { activity.shownText(R.id.unitName, "Locker Bank B") }
        activity.requireViewById<View>(R.id.giveMeALocker).performClick()
        // booked: the tab shows the booking that the backend now lists as current
        await("the booked box") { activity.shownText(R.id.lockerName, "Locker Bank B") }

        // the booked box opens, B2, as B1 is Ben's, which stays shut
        activity.requireViewById<View>(R.id.openAndEndButton).performClick()
        // Polls until B2's count is non-null.
        await("the opening") { gatewayB.opened["act-locker-b2"] }
        await("the ended booking") { activity.shownText(R.id.text1, "Your locker booking has ended") }
        // The map holds only B2, so B1 never opened.
        assertEquals(mapOf("act-locker-b2" to 1), gatewayB.opened)
        assertEquals("Locker Bank B", activity.requireViewById<TextView>(R.id.text2).text)
    }

    @Test fun theGroupPickerListsTheBanksInRangeWithAFreeBox() {
        // Both gateways are set before start, so they advertise from the first await.
        nearby = listOf(gatewayB, gatewayC)
        val activity = startOnTheLockerTab("anna@example.com", "anna-secret-1")
        await("the proposed bank") { activity.findViewById<View>(R.id.notTheRightLocker)?.takeIf { it.isShown } }.performClick()
        val picker = await("the picker") { activity.findViewById<RecyclerView>(R.id.recycler)?.adapter as? LockerGroupSelectionAdapter }
        val banks = await("both banks") { picker.currentList.takeIf { it.size == 2 } }
        assertEquals(listOf("Locker Bank B", "Locker Bank C"), banks.map { it.displayName })
    }

    @Test fun aRefusedBookingShowsTheErrorAndItsRetryBooksAgain() {
        nearby = listOf(gatewayC)
        val activity = startOnTheLockerTab("carl@example.com", "carl-secret-3")
        await("the proposed bank") { activity.shownText(R.id.unitName, "Locker Bank C") }
        activity.requireViewById<View>(R.id.giveMeALocker).performClick()
        // The view is kept so the retry can be told apart by identity.
        val error = await("the error") { activity.shownText(R.id.locker_error_text, "The locker could not be booked.") }

        activity.requireViewById<View>(R.id.locker_error_button).performClick()
        // the booking is asked for again, refused again: a new error screen
        await("the error again") { activity.shownText(R.id.locker_error_text, "The locker could not be booked.")?.takeIf { it !== error } }
    }
}

/**
 * Returns the first shown view among those that findViewsWithText reports for the text.
 */
private fun View.shownViewWithText(text: String): View? =
    ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.firstOrNull { it.isShown }

/**
 * Collects the texts of shown TextViews depth-first in child order; hidden subtrees add nothing,
 * and a view that is neither a TextView nor a ViewGroup yields an empty list.
 */
private fun View.texts(): List<CharSequence> = when {
    !isShown -> emptyList()
    this is TextView -> listOf(text)
    this is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}
