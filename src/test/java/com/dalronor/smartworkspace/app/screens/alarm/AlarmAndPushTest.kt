/*
 * Tests meeting-end alarms and push-token registration under Robolectric against a backend stub.
 * The alarm feature is switched on through properties for the whole class. Each test logs in
 * through startLoggedIn, which also puts the process lifecycle in the foreground. The tests then
 * check the alarm list with the alarms set on AlarmManager, a fired alarm's notification and what
 * its tap opens, or the token worker run through WorkManager's test driver. rows lays the alarm
 * list out by hand so its item views exist to be read.
 */
package com.dalronor.smartworkspace.app.screens.alarm

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import at.kimba.smartspaces.R
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.AppBuildConfiguration
import com.dalronor.smartworkspace.app.SmartWorkspaceApp
import com.dalronor.smartworkspace.app.activities.main.SingleActivity
import com.dalronor.smartworkspace.app.firebase.RegisterFirebaseDeviceTokenUseCase
import com.dalronor.stubs.backend.BackendStub
import com.google.firebase.messaging.FirebaseMessaging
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

/**
 * Meeting-end alarms and the push token from the app's start, logged in against the backend
 * replacement (its seed: Anna's alarms in rooms Alpha, disabled, and Beta, enabled).
 */
@RunWith(RobolectricTestRunner::class)
class AlarmAndPushTest {

    companion object {
        private lateinit var backend: BackendStub
        /**
         * The values are lambdas because backend is not started when the companion is initialised.
         * Each one is read in startBackend, after the stub has a URL.
         */
        private val properties = mapOf("base_url" to { backend.baseUrl() }, "alarm_feature_enabled" to { "true" })

        @BeforeClass @JvmStatic fun startBackend() {
            backend = BackendStub.start(0)
            // Set before each test's Application is created, so its configuration reads them.
            properties.forEach { (name, value) -> System.setProperty(AppBuildConfiguration.PROPERTY_PREFIX + name, value()) }
        }

        @AfterClass @JvmStatic fun stopBackend() {
            // The same keys are cleared, so later classes in the same JVM do not see them.
            properties.keys.forEach { System.clearProperty(AppBuildConfiguration.PROPERTY_PREFIX + it) }
            backend.stop()
        }
    }

    private val app = ApplicationProvider.getApplicationContext<SmartWorkspaceApp>().also {
        AndroidKeyStoreStandIn.install()
    }

    /**
     * Polls at most 1500 times. Each round runs the main looper's pending tasks, returns the first
     * non-null read, or else sleeps 10 ms. That allows at least 15 s before the AssertionError
     * naming what was awaited.
     */
    private fun <T> await(what: String, read: () -> T?): T {
        repeat(1500) {
            shadowOf(app.mainLooper).idle()
            read()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * When given, the intent becomes the launcher's starting intent, as when a notification is
     * tapped. Null leaves Robolectric's default intent.
     */
    private fun start(intent: Intent? = null): SingleActivity {
        val controller = Robolectric.buildActivity(SingleActivity::class.java, intent)
        return controller.setup().get()
    }

    private fun status(): UserManager.Status? = GlobalContext.get().get<UserManager>().statusLiveData.value

    private fun startLoggedIn(): SingleActivity {
        val activity = start()
        // the app in the foreground: Robolectric creates no startup provider, so no activity moves the
        // ProcessLifecycleOwner here
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).let {
            // The lifecycle is moved only when it is below STARTED, so one already in the
            // foreground is left as it is. The cast relies on ProcessLifecycleOwner's lifecycle
            // being a LifecycleRegistry.
            if (!it.currentState.isAtLeast(Lifecycle.State.STARTED)) it.currentState = Lifecycle.State.RESUMED
        }
        await("NotLoggedIn") { status() as? UserManager.Status.NotLoggedIn }
        val userManager = GlobalContext.get().get<UserManager>()
        // Logs in directly through the SDK on Dispatchers.IO, blocking until the Result arrives.
        // The launcher then reaches Ready without any login screen.
        assertTrue(runBlocking(Dispatchers.IO) { userManager.usernamePasswordLogin("anna@example.com", "anna-secret-1") } is com.dalronor.response.Result.Success)
        await("Ready") { status()?.takeIf { it == UserManager.Status.Ready } }
        return activity
    }

    /**
     * The launcher's screens live in the NavHostFragment inside navHostContainer. Navigating
     * through its controller switches screens the way the app does.
     */
    private fun navController(activity: SingleActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.navHostContainer) as NavHostFragment).navController

    /** The alarm rows on the screen (laid out here: no frames run), by room. */
    private fun rows(activity: SingleActivity): Map<String, View> {
        // Returns an empty map while the alarm list is not on screen, so await keeps polling.
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview) ?: return emptyMap()
        // RecyclerView creates item views only during layout. Measuring and laying it out at
        // exactly 1080×4000 px makes it bind as many rows as fit, which covers the two seeded
        // alarms.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // Children without a title view are skipped. Rows that share a title collapse to the last
        // one.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<View>(R.id.alarm_item_title_textview) != null }
            .associateBy { it.text(R.id.alarm_item_title_textview) }
    }

    private fun View.text(id: Int) = requireViewById<TextView>(id).text.toString()

    /**
     * The alarms the app has set on AlarmManager, as Robolectric's shadow records them.
     */
    private fun scheduledAlarms() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms

    @Test fun theAlarmListShowsTheSeedsAlarmsAndReenablesOne() {
        val activity = startLoggedIn()
        navController(activity).navigate(R.id.alarmFragment)
        // Exactly two rows are awaited: the seed's alarms in rooms Alpha and Beta.
        val rows = await("the alarm rows") { rows(activity).takeIf { it.size == 2 } }
        assertEquals("Disabled", rows.getValue("Meeting Room Alpha").text(R.id.alarm_item_status_textview))
        assertEquals("Enabled", rows.getValue("Meeting Room Beta").text(R.id.alarm_item_status_textview))
        // the enabled alarm is scheduled locally, five minutes (the threshold) before its end
        assertEquals(1, scheduledAlarms().size)

        // Tapping the upper part expands the row. The re-enable button is then looked up on a
        // freshly laid out row until it is visible.
        rows.getValue("Meeting Room Alpha").requireViewById<View>(R.id.alarm_item_upper_view).performClick()
        val reenable = await("the expanded row") {
            rows(activity)["Meeting Room Alpha"]?.findViewById<View>(R.id.alarm_detail_reenable_button)?.takeIf { it.visibility == View.VISIBLE }
        }
        reenable.performClick()
        // The status is read back from a newly laid out row, once the list shows the change.
        await("Alpha read back enabled") { rows(activity)["Meeting Room Alpha"]?.takeIf { it.text(R.id.alarm_item_status_textview) == "Enabled" } }
        // A substring check against the stub's stored JSON, so it depends on the stored field
        // order as well as on the values.
        assertTrue(backend.list("alarms").contains("{\"id\":\"alarm-1\",\"userId\":\"user-anna\",\"unitId\":\"unit-room-101\",\"enabled\":true"))
        // Re-enabling also schedules Alpha locally, which makes two alarms.
        await("both alarms scheduled") { scheduledAlarms().takeIf { it.size == 2 } }
    }

    @Test fun aFiredAlarmNotifiesAndItsTapOpensTheAlarmScreen() {
        startLoggedIn()
        // Finds the single scheduled alarm whose PendingIntent carries the id alarm-3 in its saved
        // intent's extra.
        val alarm = await("the local alarm of Beta") {
            scheduledAlarms().singleOrNull { shadowOf(it.operation).savedIntent.getStringExtra("com.dalronor.alarms.ALARM_ID") == "alarm-3" }
        }
        // Sending the PendingIntent fires the alarm as AlarmManager would at its set time.
        alarm.operation!!.send()
        val notificationManager = app.getSystemService(NotificationManager::class.java)
        val notification = await("the notification") { shadowOf(notificationManager).allNotifications.singleOrNull() }
        assertEquals("Your meeting ends soon", shadowOf(notification).contentTitle)

        // The last intent saved on the notification's content PendingIntent is what a tap would
        // deliver.
        val tap = shadowOf(notification.contentIntent).savedIntents.last()
        // A new launcher started with that intent acts out the tapped notification.
        val activity = start(tap)
        // The launcher must reach the alarm screen from that intent alone.
        await("the alarm screen") { navController(activity).currentDestination?.takeIf { it.id == R.id.alarmFragment } }
        // the alarm of the notification is expanded: its countdown shows
        val beta = await("Beta") { rows(activity)["Meeting Room Beta"] }
        // Only the notified alarm is expanded, so its countdown shows and Alpha's does not.
        assertEquals(View.VISIBLE, beta.requireViewById<View>(R.id.alarm_detail_countdown_textview).visibility)
        assertEquals(View.GONE, rows(activity).getValue("Meeting Room Alpha").requireViewById<View>(R.id.alarm_detail_countdown_textview).visibility)
    }

    @Test fun theTokenWorkerRegistersAPushTokenThatTheBackendHolds() {
        // WorkManager with the app's configuration (its worker factory), on the current Application
        WorkManagerTestInitHelper.initializeTestWorkManager(app, app.workManagerConfiguration)
        // The test WorkManager is initialised before login, so the work that the app enqueues
        // lands in it.
        startLoggedIn()
        // Executing the use case enqueues the token worker under the tag below. single() fails if
        // no work, or more than one, is queued.
        GlobalContext.get().get<RegisterFirebaseDeviceTokenUseCase>().execute()
        val tag = "RegisterPushNotificationTokenWorker"
        val id = WorkManager.getInstance(app).getWorkInfosByTag(tag).get().single().id
        // the network constraint met, as on a device that is online
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(id)
        // The token FirebaseMessaging hands out, which the backend must now hold.
        val token = FirebaseMessaging.getInstance().token.result
        // Parses the stub's mobileDevices list and waits for the single entry holding this token.
        val device = await("the token at the backend") {
            JsonParser.parseString(backend.list("mobileDevices")).asJsonArray.map { it.asJsonObject }
                .singleOrNull { it.get("pushNotificationToken")?.asString == token }
        }
        // The registered device belongs to the logged-in user.
        assertEquals("user-anna", device.get("userId").asString)
        // The wait ends on any finished state, so a failed or cancelled run also ends it but then
        // fails the SUCCEEDED check.
        assertEquals(WorkInfo.State.SUCCEEDED, await("the work's end") { WorkManager.getInstance(app).getWorkInfoById(id).get()?.state?.takeIf { it.isFinished } })
    }
}
