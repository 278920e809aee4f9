/*
 * Drives the settings area, its debug switch, the password change, the logout and the QR code
 * screen through Robolectric against a BackendStub started once per class, whose address and QR
 * switch are handed over as system properties. Each test builds SingleActivity, waits for the
 * NotLoggedIn status, logs in through UserManager on the IO dispatcher and waits for the settings
 * button before acting. Views are clicked directly, and every check that depends on asynchronous
 * work goes through await, which idles the main looper until a read gives a non-null value. The
 * shared activity field is usable only after startLoggedIn has run.
 */
package com.dalronor.smartworkspace.app.screens.settings

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import at.kimba.smartspaces.R
import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.RefreshAuthToken
import com.dalronor.smartspaces.backend.observables.ObservableAuthToken
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.AppBuildConfiguration
import com.dalronor.smartworkspace.app.SmartWorkspaceApp
import com.dalronor.smartworkspace.app.activities.main.SingleActivity
import com.dalronor.smartworkspace.app.activities.main.SingleViewModel
import com.dalronor.smartworkspace.app.firebase.RegisterFirebaseDeviceTokenUseCase
import com.dalronor.smartworkspace.app.screens.password.ChangePasswordFragment
import com.dalronor.debug.DebugFragment
import com.dalronor.qrcode.QrCodeFragment
import com.dalronor.stubs.backend.BackendStub
import com.dalronor.util.koin.Kointainer
import com.google.firebase.messaging.FirebaseMessaging
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import kotlinx.coroutines.Dispatchers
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

/**
 * The settings area from the app's start against the backend replacement, logged in as the seed's
 * users; the QR code screen is switched on by the configuration.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {

    /**
     * Shared by all tests of the class: one backend for the whole run, with its URL and the QR
     * flag set as system properties before the first test and cleared after the last.
     */
    companion object {
        private lateinit var backend: BackendStub
        private const val QR = AppBuildConfiguration.PROPERTY_PREFIX + "qr_code_authentication_enabled"

        /**
         * Runs before the first test, so both properties are in place before any test builds its
         * activity.
         */
        @BeforeClass @JvmStatic fun startBackend() {
            backend = BackendStub.start(0)
            System.setProperty(AppBuildConfiguration.PROPERTY_PREFIX + "base_url", backend.baseUrl())
            System.setProperty(QR, "true")
        }

        /**
         * Clears both properties before stopping the backend, because system properties stay set
         * for the whole JVM.
         */
        @AfterClass @JvmStatic fun stopBackend() {
            System.clearProperty(AppBuildConfiguration.PROPERTY_PREFIX + "base_url")
            System.clearProperty(QR)
            backend.stop()
        }
    }

    private val app = ApplicationProvider.getApplicationContext<SmartWorkspaceApp>().also {
        AndroidKeyStoreStandIn.install()
    }

    /**
     * Set by startLoggedIn; reading it in a test that has not called it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: SingleActivity

    /**
     * Makes up to 1500 attempts. Each one runs the main looper's pending tasks and returns the
     * first non-null read; otherwise it sleeps 10 ms. A wait therefore lasts at least about 15 s
     * of wall time before the AssertionError that names what was awaited.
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
     * Looked up in Koin on every access rather than held, so it always resolves from the current
     * global context.
     */
    private val userManager get() = GlobalContext.get().get<UserManager>()

    /**
     * Blocks the test thread until the login's Result comes back from the IO dispatcher.
     */
    private fun login(username: String, password: String) =
        runBlocking(Dispatchers.IO) { userManager.usernamePasswordLogin(username, password) }

    /** The app started and logged in as [username], on the main screen. */
    private fun startLoggedIn(username: String, password: String) {
        val controller = Robolectric.buildActivity(SingleActivity::class.java)
        activity = controller.setup().get()
        // The login starts only once the status reads NotLoggedIn, and a visible settings button
        // is taken as the sign that the main screen is up.
        await("NotLoggedIn") { userManager.statusLiveData.value as? UserManager.Status.NotLoggedIn }
        assertTrue(login(username, password) is Result.Success)
        await("the main screen") { activity.requireViewById<View>(R.id.settings).takeIf { it.isVisible } }
    }

    private val View.isVisible get() = visibility == View.VISIBLE

    /**
     * Reified so that both the cast and the name in the timeout message refer to T. The fragment
     * counts as shown only when it is the NavHostFragment's primary navigation fragment and its
     * view exists; otherwise the read is null and await keeps polling.
     */
    private inline fun <reified T : Fragment> shown(): T = await("${T::class.simpleName}") {
        val host = activity.supportFragmentManager.findFragmentById(R.id.navHostContainer) as NavHostFragment
        (host.childFragmentManager.primaryNavigationFragment as? T)?.takeIf { it.view != null }
    }

    private fun openSettings(): SettingsFragment {
        activity.requireViewById<View>(R.id.settings).performClick()
        return shown()
    }

    /**
     * requireView throws while the fragment has no view, so call this only on a fragment returned
     * by shown.
     */
    private fun Fragment.text(id: Int) = requireView().requireViewById<TextView>(id)

    @Test fun settingsShowTheUserAndTheVersion() {
        startLoggedIn("anna@example.com", "anna-secret-1")
        val settings = openSettings()
        // The user's name arrives asynchronously, hence the wait; the email and version are
        // checked once it has appeared.
        await("the user") { settings.text(R.id.username).text.takeIf { it == "Anna Berger" } }
        assertEquals("anna@example.com", settings.text(R.id.email).text.toString())
        assertEquals("1.17.10 (SDK: 1.12.8)", settings.text(R.id.version).text.toString())
    }

    @Test fun tenTapsOnAboutTurnDebugModeOn() {
        startLoggedIn("anna@example.com", "anna-secret-1")
        val settings = openSettings()
        val debug = settings.text(R.id.debug)
        // Nine taps leave the debug entry hidden. The tenth, after the looper is idled, makes it
        // visible and shows the enabled toast.
        repeat(9) { settings.text(R.id.about).performClick() }
        shadowOf(app.mainLooper).idle()
        assertFalse(debug.isVisible)
        settings.text(R.id.about).performClick()
        shadowOf(app.mainLooper).idle()
        assertTrue(debug.isVisible)
        assertEquals(app.getString(R.string.settings_debug_enabled), ShadowToast.getTextOfLatestToast())
        debug.performClick()
        // Clicking the revealed entry has to navigate to DebugFragment.
        shown<DebugFragment>()
    }

    @Test fun aChangedPasswordLogsInAndAMismatchIsRefused() {
        startLoggedIn("ben@example.com", "ben-secret-2")
        openSettings().text(R.id.changePassword).performClick()
        val form = shown<ChangePasswordFragment>()
        form.text(R.id.currentPassword).text = "ben-secret-2"
        form.text(R.id.newPassword).text = "ben-new-pass"
        form.text(R.id.newPasswordConfirmation).text = "ben-other-pass"
        // Idling lets the form react to the typed texts before the button's enabled state is read.
        shadowOf(app.mainLooper).idle()
        val button = form.requireView().requireViewById<View>(R.id.changePasswordButton)
        // With a mismatching confirmation the button is disabled, yet the click that follows still
        // has to bring up the mismatch error.
        assertFalse(button.isEnabled)
        button.performClick()
        val error = await("the mismatch error") { form.text(R.id.changePasswordError).takeIf { it.isVisible } }
        assertEquals(app.getString(R.string.label_password_no_match), error.text.toString())

        form.text(R.id.newPasswordConfirmation).text = "ben-new-pass"
        shadowOf(app.mainLooper).idle()
        assertTrue(button.isEnabled)
        button.performClick()
        // Returning to SettingsFragment marks the change as accepted. Logging out and back in then
        // shows that the backend takes only the new password.
        shown<SettingsFragment>()

        userManager.logout()
        await("NotLoggedIn") { userManager.statusLiveData.value as? UserManager.Status.NotLoggedIn }
        assertTrue(login("ben@example.com", "ben-secret-2") is Result.Error)
        assertTrue(login("ben@example.com", "ben-new-pass") is Result.Success)
    }

    @Test fun logOutReturnsToTheLoginAndDeletesThePushToken() {
        // WorkManager with the app's configuration: the app's push-token work waits for its network constraint
        WorkManagerTestInitHelper.initializeTestWorkManager(app, app.workManagerConfiguration)
        startLoggedIn("anna@example.com", "anna-secret-1")
        // Registers the push token while logged in and reads it, so the token seen after the
        // logout can be compared with it.
        GlobalContext.get().get<RegisterFirebaseDeviceTokenUseCase>().execute()
        val token = FirebaseMessaging.getInstance().token.result
        openSettings().requireView().requireViewById<View>(R.id.logout).performClick()
        // The activity's own SingleViewModel, whose screen turns to Login after the logout.
        val singleViewModel = ViewModelProvider(activity)[SingleViewModel::class.java]
        await("the login") { singleViewModel.screen.value as? SingleViewModel.Screen.Login }
        // the logout cancels the SDK's works and leaves the app's own
        fun states(tag: String) = WorkManager.getInstance(app).getWorkInfosByTag(tag).get().map { it.state }
        assertEquals(listOf(WorkInfo.State.ENQUEUED), states("RegisterPushNotificationTokenWorker"))
        // The isNotEmpty check is needed because all() is true for an empty list.
        assertTrue(states("DalronorSdkWorker").let { it.isNotEmpty() && it.all { state -> state == WorkInfo.State.CANCELLED } })
        assertTrue(userManager.statusLiveData.value is UserManager.Status.NotLoggedIn)
        assertFalse(activity.requireViewById<View>(R.id.bottomTabs).isVisible)
        // A token different from the registered one shows that the token was replaced after the
        // logout.
        await("a new token") { FirebaseMessaging.getInstance().token.result.takeIf { it != token } }
    }

    @Test fun theQrCodeShowsTheSessionAndChangesAtItsInterval() {
        startLoggedIn("anna@example.com", "anna-secret-1")
        activity.requireViewById<View>(R.id.qrcode).performClick()
        val image = shown<QrCodeFragment>().requireView().requireViewById<ImageView>(R.id.qrcodeImageView)
        // Null while the image has no bitmap, so await retries. Otherwise the pixels are read row
        // by row with the stride equal to the width, then decoded as a pure barcode.
        fun code(): String? = ((image.drawable as? BitmapDrawable)?.bitmap)?.let { bitmap ->
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            // the whole image is the code: read it as such (finder detection misses about one code in a hundred)
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))), mapOf(DecodeHintType.PURE_BARCODE to true)).text
        }
        // The access token the SDK currently holds, or null when it holds none.
        fun token() = Kointainer.koin.get<ObservableAuthToken>().tokenOrNull()?.accessToken
        val first = await("the first code") { code() }
        // The first code encodes exactly the current access token.
        assertEquals(token(), first)

        // The refresh changes the token at once.
        runBlocking(Dispatchers.IO) { Kointainer.koin.get<RefreshAuthToken>().refresh() }
        val refreshed = await("the refreshed token") { token()?.takeIf { it != first } }
        // After 29 s of looper time the image still shows the old code; one more second, 30 s in
        // total, brings it to the refreshed token.
        shadowOf(app.mainLooper).idleFor(Duration.ofSeconds(29))
        assertEquals(first, code())
        shadowOf(app.mainLooper).idleFor(Duration.ofSeconds(1))
        await("the next code") { code()?.takeIf { it == refreshed } }
    }
}
