/*
 * Walks the spaces tab of SingleActivity through Robolectric against a BackendStub shared by the
 * class. It lists the seed's two spaces, switches a lamp on and dims it, and checks a device whose
 * control is refused. Views are found by flattening the decor view's tree and matching shown
 * TextViews by their text, and device clicks go to the RecyclerView row that holds the label. Each
 * UI action is followed by await, which advances the main looper in 20 ms steps, and the outcome
 * is also checked on the backend side through IotDeviceController.
 */
package com.dalronor.spaces

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dalronor.response.Result
import com.dalronor.smartspaces.sdk.IotDeviceController
import com.dalronor.smartspaces.sdk.IotDeviceFilter
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartspaces.sdk.model.Property
import com.dalronor.smartworkspace.app.AppBuildConfiguration
import com.dalronor.smartworkspace.app.SmartWorkspaceApp
import com.dalronor.smartworkspace.app.activities.main.SingleActivity
import com.dalronor.spaces.widgets.IotDeviceDetailSeekBar
import com.dalronor.spaces.widgets.IotDeviceDetailSwitch
import com.dalronor.stubs.backend.BackendStub
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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

/** The spaces tab from the app's start, logged in, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class SpacesTest {

    /**
     * One backend for the whole class. Its URL is set as the base-URL system property before the
     * first test and cleared after the last.
     */
    companion object {
        private lateinit var backend: BackendStub

        @BeforeClass @JvmStatic fun startBackend() {
            backend = BackendStub.start(0)
            System.setProperty(AppBuildConfiguration.PROPERTY_PREFIX + "base_url", backend.baseUrl())
        }

        @AfterClass @JvmStatic fun stopBackend() {
            System.clearProperty(AppBuildConfiguration.PROPERTY_PREFIX + "base_url")
            backend.stop()
        }
    }

    private val app = ApplicationProvider.getApplicationContext<SmartWorkspaceApp>().also {
        AndroidKeyStoreStandIn.install()
    }

    /**
     * Makes up to 3000 attempts, each advancing the main looper's clock by 20 ms and sleeping 10
     * ms of real time. That gives about 60 s of looper time and at least 30 s of wall time. The
     * timeout message adds the latest toast, which is null if none was shown.
     */
    private fun <T> await(what: String, read: () -> T?): T {
        repeat(3000) {
            shadowOf(app.mainLooper).idleFor(Duration.ofMillis(20))
            read()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what; the last message: ${ShadowToast.getTextOfLatestToast()}")
    }

    /**
     * Waits for NotLoggedIn, logs in, then waits for the Ready status and for the bottom tabs to
     * be visible with a non-empty menu before selecting the spaces item.
     */
    private fun startOnTheSpacesTab(): SingleActivity {
        val controller = Robolectric.buildActivity(SingleActivity::class.java)
        val activity = controller.setup().visible().get()
        val userManager = GlobalContext.get().get<UserManager>()
        await("NotLoggedIn") { userManager.statusLiveData.value as? UserManager.Status.NotLoggedIn }
        assertTrue(runBlocking(Dispatchers.IO) { userManager.usernamePasswordLogin("anna@example.com", "anna-secret-1") } is Result.Success)
        await("Ready") { userManager.statusLiveData.value?.takeIf { it == UserManager.Status.Ready } }
        val tabs = activity.requireViewById<BottomNavigationView>(at.kimba.smartspaces.R.id.bottomTabs)
        await("the tabs") { tabs.takeIf { it.visibility == View.VISIBLE && it.menu.size() > 0 } }
        tabs.selectedItemId = at.kimba.smartspaces.R.id.spacesOverviewFragment
        return activity
    }

    /**
     * Depth-first, with the view itself first and then each child's subtree in child order; a view
     * that is not a ViewGroup yields only itself.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).all() } } ?: emptyList())

    /**
     * Returns the first TextView in that order whose text equals the string exactly and which is
     * shown, meaning it and all its ancestors are visible; null if there is none.
     */
    private fun SingleActivity.text(text: String): TextView? = window.decorView.all().filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text }

    /** The list row that holds the view. */
    private fun View.row(): View = if (parent is RecyclerView) this else (parent as View).row()

    /**
     * Null while no view of type T is shown, so it can serve as an await read.
     */
    private inline fun <reified T : View> SingleActivity.shown(): T? = window.decorView.all().filterIsInstance<T>().firstOrNull { it.isShown }

    /**
     * Takes the first emission of the device flow filtered to the one id. A non-success Result
     * fails the cast, and anything but exactly one device fails single().
     */
    private fun device(id: String) = runBlocking(Dispatchers.IO) {
        GlobalContext.get().get<IotDeviceController>().getIotDevices(Sorting.None, IotDeviceFilter(iotDeviceIds = setOf(id))).first()
    }.let { (it as Result.Success).data.single().properties }

    /**
     * Waits for the space's title and clicks it, then waits for the device's title and clicks its
     * whole row rather than the label.
     */
    private fun openSpaceDevice(activity: SingleActivity, space: String, device: String) {
        await(space) { activity.text(space) }.performClick()
        await(device) { activity.text(device) }.row().performClick()
    }

    @Test fun theSeedsSpacesAreListedAndALampIsSwitchedOnAndDimmed() {
        val activity = startOnTheSpacesTab()
        // Both seed spaces have to be bound as rows before their titles are read, and each row is
        // expected to be a TextView itself.
        await("the spaces") { activity.shown<RecyclerView>()?.takeIf { it.childCount == 2 } }
        val spaces = activity.shown<RecyclerView>()!!
        assertEquals(listOf("Meeting Room Alpha", "Meeting Room Beta"), (0 until spaces.childCount).map { (spaces.getChildAt(it) as TextView).text.toString() })

        // the space: its devices, the lamp switched on by its quick action
        activity.text("Meeting Room Alpha")!!.performClick()
        val lamp = await("the lamp") { activity.text("Ceiling light") }.row()
        assertEquals("Off", lamp.findViewById<TextView>(R.id.device_status)!!.text.toString())
        // The quick action is checked first through the backend's binary property, then through
        // the row's status text.
        lamp.findViewById<View>(R.id.device_quick_action)!!.performClick()
        await("the lamp on") { device("iot-lamp-101").filterIsInstance<Property.Binary>().single().value.takeIf { it } }
        await("shown on") { activity.text("Ceiling light")?.row()?.findViewById<TextView>(R.id.device_status)?.takeIf { it.text.toString() == "On" } }

        // its details: the dimmer set to 30 by dragging the seek bar
        activity.text("Ceiling light")!!.row().performClick()
        // The bar counts as ready only once it is laid out (width > 0) and shows the stored value
        // 60.
        val seekBar = await("the dimmer") { activity.shown<IotDeviceDetailSeekBar>()?.let { it.all().filterIsInstance<SeekBar>().single() }?.takeIf { it.width > 0 && it.progress == 60 } }
        // The touch point is 30 % along the track between the paddings. For example, with a width
        // of 1000 and paddings of 20 each, x = 20 + 0.3 × 960 = 308.
        val x = seekBar.paddingLeft + 0.3f * (seekBar.width - seekBar.paddingLeft - seekBar.paddingRight)
        val time = SystemClock.uptimeMillis()
        // A down and an up at the same spot and time form a tap at that position; the backend
        // intensity is then expected to be 30.0.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time, it, x, seekBar.height / 2f, 0))
        }
        await("the intensity set") { device("iot-lamp-101").filterIsInstance<Property.Numeric>().single().value.takeIf { it == 30.0 } }
    }

    @Test fun aDeviceTheUserMayNotControlShowsItsError() {
        val activity = startOnTheSpacesTab()
        openSpaceDevice(activity, "Meeting Room Beta", "Coffee machine")
        // Clicking the inner SwitchCompat asks to turn the coffee machine on, and the refusal has
        // to come back as a toast that names the device.
        val switch = await("the switch") { activity.shown<IotDeviceDetailSwitch>() }
        switch.all().filterIsInstance<SwitchCompat>().single().performClick()
        val toast = await("the error") { ShadowToast.getTextOfLatestToast() }
        assertTrue(toast, toast.startsWith("Coffee machine:") && toast.contains("may not be controlled now"))
        // The switch is expected to fall back to unchecked, and the plug's binary property to stay
        // false on the backend.
        await("the switch back off") { switch.takeIf { !it.isChecked } }
        assertFalse(device("iot-plug-102").filterIsInstance<Property.Binary>().single().value)
    }
}
