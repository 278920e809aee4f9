/*
 * Starts the launcher activity under Robolectric against a backend stub and checks what it shows
 * when logged out and when logged in. The last test resolves every Koin definition the app
 * registers. Logging in goes straight through UserManager on the IO dispatcher, with no login
 * screen. await idles the main looper between polls, so status changes and the view updates that
 * follow them can run.
 */
package com.dalronor.smartworkspace.app.activities.main

import android.view.View
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.AppBuildConfiguration
import com.dalronor.smartworkspace.app.SmartWorkspaceApp
import com.dalronor.smartworkspace.app.activities.pin.PinViewModel
import com.dalronor.stubs.backend.BackendStub
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.keystore.AndroidKeyStoreStandIn

/**
 * The app as its host starts it: the Application from the manifest (its configuration pointed at the
 * backend replacement), then the launcher activity.
 */
@RunWith(RobolectricTestRunner::class)
class SingleActivityTest {

    companion object {
        private lateinit var backend: BackendStub

        /**
         * Runs before Robolectric creates each test's Application, so its configuration reads the
         * stub's URL. Port 0 lets the stub take any free port.
         */
        @BeforeClass @JvmStatic fun startBackend() {
            backend = BackendStub.start(0)
            System.setProperty(AppBuildConfiguration.PROPERTY_PREFIX + "base_url", backend.baseUrl())
        }

        @AfterClass @JvmStatic fun stopBackend() {
            // Cleared so that classes running later in the same JVM do not inherit it.
            System.clearProperty(AppBuildConfiguration.PROPERTY_PREFIX + "base_url")
            backend.stop()
        }
    }

    private val app = ApplicationProvider.getApplicationContext<SmartWorkspaceApp>().also {
        AndroidKeyStoreStandIn.install()
    }

    /**
     * At most 1500 rounds, each of which runs main-looper tasks, returns the first non-null read,
     * or else sleeps 10 ms. That is at least 15 s before it fails with the description of what was
     * awaited.
     */
    private fun <T> await(what: String, read: () -> T?): T {
        repeat(1500) {
            shadowOf(app.mainLooper).idle()
            read()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun start(): SingleActivity {
        val controller = Robolectric.buildActivity(SingleActivity::class.java)
        // setup() takes the launcher through create, start and resume to visible, as the host
        // would.
        return controller.setup().get()
    }

    /**
     * Null while the LiveData has no value yet.
     */
    private fun status(): UserManager.Status? = GlobalContext.get().get<UserManager>().statusLiveData.value

    /**
     * While logged out, the launcher shows none of the main screen: the tabs, the loading view and
     * settings all stay GONE.
     */
    @Test fun loggedOutTheAppRoutesToTheLogin() {
        val activity = start()
        await("NotLoggedIn") { status() as? UserManager.Status.NotLoggedIn }
        val binding = activity.requireViewById<View>(at.kimba.smartspaces.R.id.bottomTabs)
        assertEquals(View.GONE, binding.visibility)
        assertEquals(View.GONE, activity.requireViewById<View>(at.kimba.smartspaces.R.id.loading).visibility)
        assertEquals(View.GONE, activity.requireViewById<View>(at.kimba.smartspaces.R.id.settings).visibility)
    }

    @Test fun loggedInTheAppShowsItsTabs() {
        val activity = start()
        await("NotLoggedIn") { status() as? UserManager.Status.NotLoggedIn }
        val userManager = GlobalContext.get().get<UserManager>()
        // The launcher must notice the status change on its own, because no login screen is
        // involved.
        assertTrue(runBlocking(Dispatchers.IO) { userManager.usernamePasswordLogin("anna@example.com", "anna-secret-1") } is com.dalronor.response.Result.Success)
        await("Ready") { status()?.takeIf { it == UserManager.Status.Ready } }

        val tabs = activity.requireViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(at.kimba.smartspaces.R.id.bottomTabs)
        // The tabs count as shown only once they are visible and their menu holds items.
        await("the tabs") { tabs.takeIf { it.visibility == View.VISIBLE && it.menu.size() > 0 } }
        // The titles are compared position by position, so their order matters.
        assertEquals(listOf("Doors", "Spaces", "Rooms", "Lockers"), (0 until tabs.menu.size()).map { tabs.menu.getItem(it).title.toString() })
        assertEquals(at.kimba.smartspaces.R.id.doors_navigation_graph, tabs.selectedItemId)
        // the doors tab carries the top icons: door search and settings; QR codes are off
        assertEquals(View.VISIBLE, activity.requireViewById<View>(at.kimba.smartspaces.R.id.searchDoors).visibility)
        assertEquals(View.VISIBLE, activity.requireViewById<View>(at.kimba.smartspaces.R.id.settings).visibility)
        assertEquals(View.GONE, activity.requireViewById<View>(at.kimba.smartspaces.R.id.qrcode).visibility)
        // another tab: no top icons there (booking is not among the tabs showing them)
        tabs.selectedItemId = at.kimba.smartspaces.R.id.roomSelectionFragment
        await("the rooms tab") { activity.requireViewById<View>(at.kimba.smartspaces.R.id.settings).takeIf { it.visibility == View.GONE } }
    }

    @OptIn(org.koin.core.annotation.KoinInternalApi::class)
    @Test fun everyKoinDefinitionResolves() {
        // The activity is only constructed, not set up, so none of its lifecycle runs. It serves
        // as the argument for definitions that take the activity.
        val activity = Robolectric.buildActivity(SingleActivity::class.java).get()
        val koin = GlobalContext.get()
        // distinct() is needed because one definition can sit under several registry keys, such as
        // its bound types, and each should be resolved only once.
        val definitions = koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct()
        // A lower bound on the count, so an empty or partly loaded registry fails here instead of
        // passing with nothing resolved.
        assertTrue(definitions.size > 40)
        // the locker screens' view models take their screens' arguments (LockerFlowTest makes them)
        val withArguments = setOf(com.dalronor.locker.selection.LockerSelectionViewModel::class, com.dalronor.locker.create.LockerCreateBookingViewModel::class, com.dalronor.locker.opening.LockerOpeningViewModel::class, com.dalronor.locker.error.LockerErrorViewModel::class)
        // Resolves each definition by its primary type and qualifier, so a missing dependency or a
        // constructor that throws fails the test. Parameters are picked per view model.
        // Definitions that read no parameters simply ignore the two activity arguments of the else
        // branch.
        definitions.filter { it.primaryType !in withArguments }.forEach { definition ->
            koin.get<Any>(definition.primaryType, definition.qualifier) {
                // PinActivity passes its mode, AlarmFragment the alarm to scroll to, the spaces, door open and room schedule screens their navigation arguments, the others the activity
                when (definition.primaryType) {
                    PinViewModel::class -> parametersOf(PinViewModel.Modes.VERIFY)
                    com.dalronor.spaces.detail.SpaceDetailViewModel::class -> parametersOf("unit-room-101", "Meeting Room Alpha")
                    com.dalronor.spaces.iotdetails.IotDeviceDetailsViewModel::class -> parametersOf("iot-lamp-101", "Ceiling light", com.dalronor.spaces.IotDeviceIdentifier.LAMP)
                    com.dalronor.smartworkspace.app.screens.alarm.AlarmViewModel::class -> parametersOf("alarm-1")
                    com.dalronor.doors.opening.OpenUnitViewModel::class -> parametersOf(null, "unit-door-main")
                    com.dalronor.doors.opening.v2.OpenDoorViewModel::class -> parametersOf("ap-main")
                    // The current date, so the schedule is requested for today.
                    com.dalronor.booking.roomschedule.RoomScheduleViewModel::class -> parametersOf(org.threeten.bp.LocalDate.now(), "unit-room-101")
                    else -> parametersOf(activity, activity)
                }
            }
        }
        // WorkManager initialises on demand through the Application's configuration
        assertTrue(WorkManager.getInstance(app) === koin.get<WorkManager>())
    }
}
