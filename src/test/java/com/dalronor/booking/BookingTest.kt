/*
 * Runs the whole app under Robolectric against a backend stub and works its screens the way a user
 * would. Each test starts SingleActivity, waits for the not-logged-in status, logs the seeded user
 * in and switches to the rooms tab; from there it uses clicks, the date picker dialog and a swipe
 * on the my-bookings list. Every wait goes through await, which runs due main-looper tasks, polls
 * a read and sleeps, so UI work and callbacks only advance inside it. Results are checked in the
 * UI (row texts, toasts) and at the backend through the app's own BookingManager. After each test
 * the backend is restarted on the same port, so bookings made by one test do not carry over to the
 * next.
 */
package com.dalronor.booking

import android.Manifest
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dalronor.booking.roomschedule.RoomScheduleAdapter
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.PageConfig
import com.dalronor.smartspaces.domain.booking.Booking
import com.dalronor.smartspaces.domain.time.DateTimeConverter
import com.dalronor.smartspaces.sdk.BookingManager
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
import org.junit.After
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import stubs.keystore.AndroidKeyStoreStandIn
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Room booking from the app's start, logged in against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class BookingTest {

    /**
     * The backend is kept per class because its address goes into a system property that the
     * Application reads; the port must stay the same across tests.
     */
    companion object {
        private lateinit var backend: BackendStub

        // the Application reads the base URL when it is created, before each test's own set-up
        @BeforeClass @JvmStatic fun startBackend() {
            // Port 0 lets the stub choose a free port; each restart reuses it through port().
            backend = BackendStub.start(0)
            System.setProperty(AppBuildConfiguration.PROPERTY_PREFIX + "base_url", backend.baseUrl())
        }

        @AfterClass @JvmStatic fun stopBackend() {
            System.clearProperty(AppBuildConfiguration.PROPERTY_PREFIX + "base_url")
            backend.stop()
        }
    }

    private lateinit var activity: SingleActivity

    private val app = ApplicationProvider.getApplicationContext<SmartWorkspaceApp>()

    /** Each test starts from the seed again, on the same address. */
    @After fun restartBackend() {
        // Reusing backend.port() keeps the base URL the app was created with valid after the
        // restart.
        backend.stop()
        backend = BackendStub.start(backend.port())
    }

    /**
     * Polls up to 1500 times. Each pass runs the main-looper tasks that are already due, without
     * moving the looper's clock, and returns the first non-null read; otherwise it sleeps 10 ms.
     * That gives roughly 15 s of wall time before the AssertionError.
     */
    private fun <T> await(what: String, read: () -> T?): T {
        repeat(1500) {
            shadowOf(app.mainLooper).idle()
            read()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** The app started and logged in as anna, on the rooms tab after [onTheDoorsTab], the first. */
    private fun startOnRooms(onTheDoorsTab: () -> Unit = {}) {
        AndroidKeyStoreStandIn.install()
        val controller = Robolectric.buildActivity(SingleActivity::class.java)
        // setup() takes the activity through create, start and resume to visible, so the app's
        // start-up runs before the status is polled.
        activity = controller.setup().get()
        val userManager = GlobalContext.get().get<UserManager>()
        // The as? cast yields null for any other status, so the login is tried only once
        // NotLoggedIn is reported.
        await("NotLoggedIn") { userManager.statusLiveData.value as? UserManager.Status.NotLoggedIn }
        // The login runs on an IO thread while the test thread blocks, so the main looper does not
        // turn until it returns.
        assertTrue(runBlocking(Dispatchers.IO) { userManager.usernamePasswordLogin("anna@example.com", "anna-secret-1") } is Result.Success)
        val tabs = activity.requireViewById<BottomNavigationView>(at.kimba.smartspaces.R.id.bottomTabs)
        // The tab bar counts as ready only when it is visible and its menu has items, so the tab
        // ids below can be selected.
        await("the tabs") { tabs.takeIf { it.visibility == View.VISIBLE && it.menu.size() > 0 } }
        // The hook runs while the first tab is still shown, before the switch to rooms.
        onTheDoorsTab()
        tabs.selectedItemId = at.kimba.smartspaces.R.id.roomSelectionFragment
    }

    private fun recycler(id: Int) = await("the list") { activity.findViewById<RecyclerView>(id)?.takeIf { it.isShown } }

    /** Clicks the list's row at [position] once it is laid out. */
    private fun RecyclerView.clickRow(position: Int) {
        // Scrolling first gets the row laid out and bound; until then
        // findViewHolderForAdapterPosition returns null and await keeps polling.
        scrollToPosition(position)
        await("row $position") { findViewHolderForAdapterPosition(position) }.itemView.performClick()
    }

    /**
     * Reads only the attached child rows, not the whole adapter; a row with name N and time T
     * yields "N T".
     */
    private fun rowTexts(recycler: RecyclerView): List<String> = (0 until recycler.childCount).map { i ->
        val row = recycler.getChildAt(i)
        listOf(R.id.roomName, R.id.meetingTime).joinToString(" ") { row.requireViewById<TextView>(it).text.toString() }
    }

    private fun pickDate(date: LocalDate) {
        val toolbar = activity.requireViewById<Toolbar>(R.id.toolbar)
        toolbar.menu.performIdentifierAction(R.id.menu_item_calendar, 0)
        val dialog = await("the calendar") { ShadowDialog.getLatestDialog() as? DatePickerDialog }
        // DatePickerDialog counts months from zero, hence monthValue - 1; for example, March
        // becomes 2.
        dialog.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The date counts as applied once the toolbar subtitle equals the ISO form of the date,
        // such as "2030-05-14".
        await("the date") { toolbar.subtitle?.takeIf { it == date.toString() } }
    }

    /** Opens the room's schedule for [date] from the room selection. */
    private fun openSchedule(date: LocalDate, room: String): RoomScheduleAdapter {
        val rooms = recycler(R.id.recyclerview)
        // Today's date is assumed to be preselected, so the picker is opened only for other days.
        if (date != LocalDate.now()) pickDate(date)
        // The position is the first bound row whose unit_name text equals the room; rows not yet
        // bound count as no match, so the search repeats until one is found.
        val position = await(room) {
            (0 until (rooms.adapter?.itemCount ?: 0)).firstOrNull { i ->
                rooms.findViewHolderForAdapterPosition(i)?.itemView?.findViewById<TextView>(R.id.unit_name)?.text == room
            }
        }
        rooms.clickRow(position)
        // The schedule is accepted only once its adapter has slots, so bookSlotAt never searches
        // an empty list.
        return await("the schedule") { (activity.findViewById<RecyclerView>(R.id.recycler)?.adapter as? RoomScheduleAdapter)?.takeIf { it.slots.isNotEmpty() } }
    }

    private fun bookSlotAt(adapter: RoomScheduleAdapter, epochMillis: Long) {
        // A slot matches when its start <= time < its end. The schedule list's row positions run
        // one ahead of the slot indices, so slot 3 is row 4; if no slot matches, indexOfFirst
        // gives -1 and row 0 is clicked.
        val index = adapter.slots.indexOfFirst { epochMillis >= it.startsAt && epochMillis < it.endsAt }
        activity.requireViewById<RecyclerView>(R.id.recycler).clickRow(index + 1)
    }

    /**
     * Asks the backend through BookingManager for bookings from now up to 2100, first page of 100;
     * the cast to Success throws on an error result.
     */
    private fun myBookingsFromBackend(): List<Booking> = runBlocking(Dispatchers.IO) {
        GlobalContext.get().get<BookingManager>().getBookings(
            DateTimeConverter.toIso8601(System.currentTimeMillis()), "2100-01-01T00:00:00Z", PageConfig(100, null)
        ) as Result.Success
    }.data.items

    private fun openMyBookings(): RecyclerView {
        // Back is pressed only while the schedule list (R.id.recycler) is present, which returns
        // to the room selection; otherwise takeIf gives null and nothing happens.
        activity.onBackPressedDispatcher.takeIf { activity.findViewById<View>(R.id.recycler) != null }?.onBackPressed()
        val toolbar = await("the room selection") { activity.findViewById<Toolbar>(R.id.toolbar)?.takeIf { it.menu.findItem(R.id.menu_item_my_bookings) != null } }
        toolbar.menu.performIdentifierAction(R.id.menu_item_my_bookings, 0)
        // The list is looked up inside swiperefresh because the room selection's list shares the
        // id recyclerview.
        return await("my bookings") { activity.findViewById<View>(R.id.swiperefresh)?.findViewById<RecyclerView>(R.id.recyclerview)?.takeIf { it.isShown } }
    }

    @Test fun aRoomPickedForADateAndAFreeSlotBookedIsListed() {
        startOnRooms()
        val date = LocalDate.now().plusDays(2)
        // 10:00 local time two days ahead, in epoch millis; the booked slot should end one hour
        // (3,600,000 ms) later.
        val ten = date.atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        bookSlotAt(openSchedule(date, "Meeting Room Alpha"), ten)

        // The booking is polled at the backend by unit and start time, since it may still be in
        // flight after the click.
        val booking = await("the booking at the backend") { myBookingsFromBackend().firstOrNull { it.unitId == "unit-room-101" && it.startsAt == ten } }
        assertEquals(ten + TimeUnit.HOURS.toMillis(1), booking.endsAt)
        val list = openMyBookings()
        await("the booking in my bookings") { rowTexts(list).firstOrNull { it.startsWith("Meeting Room Alpha") && it.contains("10:00 - 11:00") } }
    }

    @Test fun theDoorOfARoomBookedNowShowsOnItsScheduleAndOpens() {
        // Alpha with a door gateway, and anna's booking in it now
        val seed = JsonParser.parseString(File("stubs/backend/seed.json").readText()).asJsonObject
        seed.getAsJsonArray("units").map { it.asJsonObject }.first { it["id"].asString == "unit-room-101" }.add("actuators", JsonParser.parseString(
            """[{"id": "act-room-101", "actuatorType": "dalronor_gateway", "name": "Alpha door", "connectableId": "gw-0101", "secret": "gw-0101-secret"}]"""))
        // The added booking runs from ten minutes before to twenty minutes after, so it covers the
        // present moment of the run.
        seed.getAsJsonArray("bookings").add(JsonParser.parseString("""{"id": "booking-now", "userId": "user-anna", "unitId": "unit-room-101", "startsAt": "-PT10M", "endsAt": "+PT20M"}"""))
        backend.stop()
        // The edited seed is written to a temporary file and served on the same port; the @After
        // restart then brings back the stub's normal start.
        backend = BackendStub.start(backend.port(), File.createTempFile("seed", ".json").apply { writeText(seed.toString()); deleteOnExit() }.toPath())
        // Location is switched on and the Bluetooth and location permissions granted before the
        // activity starts.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION)
        val gateway = GatewayStandIn(app, "gw-0101", "00:11:22:33:44:65", mapOf("act-room-101" to "gw-0101-secret"))

        // the doors tab, the first, shows the room's door (its list updates on the looper's clock): the
        // scanner has seen it before the schedule opens
        startOnRooms {
            // Each poll advertises the gateway at -50 and moves the looper's clock on by 20 ms,
            // because await's idle alone does not advance it.
            await<TextView>("the door nearby") {
                gateway.advertise(-50)
                shadowOf(app.mainLooper).idleFor(Duration.ofMillis(20))
                activity.findViewById<TextView>(R.id.unit_name)?.takeIf { it.isShown && it.text == "Meeting Room Alpha" }
            }
        }
        openSchedule(LocalDate.now(), "Meeting Room Alpha")
        // The gateway icon appears on the schedule only once it is shown; clicking it starts the
        // opening.
        await("the door icon") { activity.findViewById<View>(R.id.gateway)?.takeIf { it.isShown } }.performClick()
        await("the door open") { gateway.opened["act-room-101"] }
    }

    @Test fun aBookedSlotIsRefused() {
        startOnRooms()
        // ben's booking in Alpha runs from an hour to two hours after the backend's start
        val taken = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(90)
        // The date is taken in the local zone, so a run shortly before midnight picks the next
        // day's schedule.
        val adapter = openSchedule(Instant.ofEpochMilli(taken).atZone(ZoneId.systemDefault()).toLocalDate(), "Meeting Room Alpha")
        bookSlotAt(adapter, taken)

        // The refusal shows as the create_booking_error toast, and the backend holds no booking of
        // the user in that room.
        await("the refusal") { ShadowToast.getTextOfLatestToast()?.takeIf { it == app.getString(R.string.create_booking_error) } }
        assertTrue(myBookingsFromBackend().none { it.unitId == "unit-room-101" })
    }

    @Test fun aBookingAheadIsRemovedBySwipe() {
        startOnRooms()
        val list = openMyBookings()
        // anna's booking in Beta, a day after the backend's start
        val row = await("anna's booking") {
            (0 until list.childCount).firstOrNull { rowTexts(list)[it].startsWith("Meeting Room Beta") }?.let { list.getChildViewHolder(list.getChildAt(it)) }
        }
        swipe(list, row)

        await("the booking gone from my bookings") { rowTexts(list).takeIf { texts -> texts.none { it.startsWith("Meeting Room Beta") } } }
        // booking-2 has to be gone at the backend as well, not only from the list.
        assertTrue(myBookingsFromBackend().none { it.id == "booking-2" })
    }

    /** The swipe as ItemTouchHelper reports it once the row has left the list. */
    private fun swipe(list: RecyclerView, row: RecyclerView.ViewHolder) {
        // ItemTouchHelper attaches itself as an item decoration; single() fails if there is none
        // or more than one.
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // The callback sits in ItemTouchHelper's private mCallback field, read by reflection;
        // calling onSwiped directly skips the gesture animation.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        callback.onSwiped(row, ItemTouchHelper.LEFT)
    }

    @Test fun myBookingsAreShownFromTheCacheWhenTheBackendIsDown() {
        startOnRooms()
        var list = openMyBookings()
        await("anna's booking in Beta") { rowTexts(list).firstOrNull { it.startsWith("Meeting Room Beta") } }

        backend.stop()
        // Leaving and reopening my bookings with the backend down forces a fresh load, which fails
        // with the toast while the cached row is still shown.
        activity.onBackPressedDispatcher.onBackPressed()
        list = openMyBookings()
        await("the load error") { ShadowToast.getTextOfLatestToast()?.takeIf { it == app.getString(R.string.load_booking_error) } }
        await("anna's booking from the cache") { rowTexts(list).firstOrNull { it.startsWith("Meeting Room Beta") } }
    }
}
