/*
 * Drives the app's login screens and its PIN flow under Robolectric, against a backend stub on a
 * free port. Each test starts the launcher and uses await to wait until the launcher starts a
 * screen for a result. routed then builds that screen from the same intent, and the test acts on
 * its views. completes hands the screen's RESULT_OK back to the launcher by hand and waits for the
 * bottom tabs. Tests that need another login type or PIN policy call configure first, which
 * replaces the BuildConfiguration in Koin before the launcher starts.
 */
package com.dalronor.smartworkspace.app.activities.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import at.kimba.smartspaces.R
import com.dalronor.core.BuildConfiguration
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.AppBuildConfiguration
import com.dalronor.smartworkspace.app.SmartWorkspaceApp
import com.dalronor.smartworkspace.app.activities.login.externalidentifier.ExternalIdentifierLoginActivity
import com.dalronor.smartworkspace.app.activities.login.internal.LoginActivity
import com.dalronor.smartworkspace.app.activities.login.oauth.ExternalOAuthLoginActivity
import com.dalronor.smartworkspace.app.activities.main.SingleActivity
import com.dalronor.smartworkspace.app.activities.pin.PinActivity
import com.dalronor.stubs.backend.BackendStub
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.keystore.AndroidKeyStoreStandIn

/**
 * The login screens and the PIN from the app's start against the backend replacement: the launcher
 * routes to the screen of the configured login type or to the PIN, whose result it receives.
 */
@RunWith(RobolectricTestRunner::class)
class LoginAndPinTest {

    companion object {
        private lateinit var backend: BackendStub

        /**
         * Runs once before the class's tests, so the base_url property is already set when
         * Robolectric creates each test's Application. Port 0 lets the stub take any free port.
         */
        @BeforeClass @JvmStatic fun startBackend() {
            backend = BackendStub.start(0)
            System.setProperty(AppBuildConfiguration.PROPERTY_PREFIX + "base_url", backend.baseUrl())
        }

        /**
         * Clearing the property keeps test classes that run later in the same JVM from reading
         * this stub's URL.
         */
        @AfterClass @JvmStatic fun stopBackend() {
            System.clearProperty(AppBuildConfiguration.PROPERTY_PREFIX + "base_url")
            backend.stop()
        }
    }

    private val app = ApplicationProvider.getApplicationContext<SmartWorkspaceApp>().also {
        AndroidKeyStoreStandIn.install()
    }

    /** The app's configuration with these settings, as the Application builds it. */
    private fun configure(vararg settings: Pair<String, String>) {
        // The properties exist only long enough for the AppBuildConfiguration constructor to read
        // them. They are then cleared, so a setting does not leak into later tests. base_url stays
        // set from the class setup.
        settings.forEach { (name, value) -> System.setProperty(AppBuildConfiguration.PROPERTY_PREFIX + name, value) }
        val configuration = AppBuildConfiguration(app.resources)
        settings.forEach { (name, _) -> System.clearProperty(AppBuildConfiguration.PROPERTY_PREFIX + name) }
        // This single takes the place of the Application's BuildConfiguration in Koin. It must
        // therefore run before start() for the launcher to act on the setting.
        loadKoinModules(module { single<BuildConfiguration> { configuration } })
    }

    /**
     * Polls at most 1500 times. Each round runs the main looper's pending tasks and returns the
     * first non-null read. Otherwise it sleeps 10 ms so background work, such as HTTP calls to the
     * stub, can move on. That gives at least 15 s before the AssertionError naming what was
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

    private fun status() = GlobalContext.get().get<UserManager>().statusLiveData.value

    private fun start(): ActivityController<SingleActivity> = Robolectric.buildActivity(SingleActivity::class.java).also {
        it.setup()
    }

    /** The screen the launcher started for a result, which must be [screen], started from [intent]. */
    private fun <A : AppCompatActivity> routed(single: SingleActivity, screen: Class<A>): ActivityController<A> {
        // Robolectric removes the entry that nextStartedActivityForResult returns, so a later call
        // only sees a newer start. Null means nothing has been started yet, and await keeps
        // polling.
        val started = await("${screen.simpleName} started") { shadowOf(single).nextStartedActivityForResult }
        assertEquals(screen.name, started.intent.component?.className)
        // Robolectric does not launch the started activity by itself. Building it from the
        // captured intent gives it the extras the launcher put there.
        return Robolectric.buildActivity(screen, started.intent).setup()
    }

    /** The screen ended with RESULT_OK; the launcher receives it and shows its tabs. */
    private fun completes(screen: ActivityController<out Activity>, single: SingleActivity) {
        // Waits until the screen is finishing, then requires that it set RESULT_OK.
        await("${screen.get().javaClass.simpleName} finished") { screen.get().takeIf { it.isFinishing } }
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).resultCode)
        // Ends the screen's lifecycle, then passes its result to the launcher by hand, because
        // Robolectric does not carry results between activities. The launcher's own result
        // handling then decides whether to show the main screen.
        screen.pause().stop().destroy()
        shadowOf(single).receiveResult(screen.get().intent, Activity.RESULT_OK, null)
        val tabs = single.requireViewById<View>(R.id.bottomTabs)
        await("the main screen") { tabs.takeIf { it.visibility == View.VISIBLE } }
        // The launcher must stay open after it takes the result.
        assertFalse(single.isFinishing)
    }

    private fun Activity.type(id: Int, text: String) = requireViewById<TextView>(id).setText(text)

    /**
     * Three attempts on one login screen. An empty password is caught on the screen, a wrong one
     * is refused by the stub with 401, and the right one logs in.
     */
    @Test fun usernameAndPasswordLoginReachesTheMainScreenAfterAWrongPassword() {
        val single = start().get()
        val login = routed(single, LoginActivity::class.java)
        val screen = login.get()
        screen.type(R.id.username_input, "anna@example.com")
        screen.requireViewById<View>(R.id.login_button).performClick()
        assertEquals("Please fill in this field", screen.requireViewById<com.google.android.material.textfield.TextInputLayout>(R.id.password).error)

        screen.type(R.id.password_input, "wrong-password")
        screen.requireViewById<View>(R.id.login_button).performClick()
        val error = screen.requireViewById<TextView>(R.id.loginError)
        await("the login error") { error.takeIf { it.visibility == View.VISIBLE } }
        // The stub's 401 shows as text on the login screen and leaves the user logged out.
        assertEquals("http error code: 401", error.text.toString())
        assertTrue(status() is UserManager.Status.NotLoggedIn)
        assertFalse(screen.isFinishing)
        // the launcher does not start a second login screen while this one is open
        assertNull(shadowOf(single).nextStartedActivityForResult)

        screen.type(R.id.password_input, "anna-secret-1")
        screen.requireViewById<View>(R.id.login_button).performClick()
        completes(login, single)
        assertEquals(UserManager.Status.Ready, status())
    }

    @Test fun externalTokenLogin() {
        // Must come before start(), because the launcher picks its login screen from login_type.
        configure("login_type" to "external_token")
        val single = start().get()
        val login = routed(single, ExternalIdentifierLoginActivity::class.java)
        login.get().type(R.id.externalIdentifierTextInputEditText, "ext-anna-7f3c91")
        login.get().requireViewById<View>(R.id.loginButton).performClick()
        completes(login, single)
        assertEquals(UserManager.Status.Ready, status())
    }

    @Test fun oAuthRedirectCompletesTheLogin() {
        configure("login_type" to "external_oauth", "oauth_url" to backend.baseUrl() + "oauth/authorize?redirect_uri=smartworkspace%3A%2F%2Foauth")
        val single = start().get()
        val login = routed(single, ExternalOAuthLoginActivity::class.java)
        // the browser: the OAuth page, where the user signs in, redirects to the app's scheme
        val page = shadowOf(login.get()).nextStartedActivity
        // The login screen opens the OAuth page with a plain ACTION_VIEW intent, as it would for a
        // browser, and the test acts as that browser.
        assertEquals(Intent.ACTION_VIEW, page.action)
        // The credentials are appended to the page URL in place of a sign-in form. Redirects are
        // not followed, so the 302 and its Location header can be read.
        val connection = URL(page.dataString + "&username=anna%40example.com&password=anna-secret-1").openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        assertEquals(302, connection.responseCode)
        // The redirect is built as a browser sends it, with CATEGORY_BROWSABLE. It must resolve
        // through the manifest to the login screen itself.
        val redirect = Intent(Intent.ACTION_VIEW, Uri.parse(connection.getHeaderField("Location"))).addCategory(Intent.CATEGORY_BROWSABLE)
        assertEquals(ExternalOAuthLoginActivity::class.java.name, app.packageManager.resolveActivity(redirect, 0)?.activityInfo?.name)

        // The login screen is already open, so the redirect reaches it through onNewIntent rather
        // than through a new instance.
        login.newIntent(redirect)
        completes(login, single)
        assertEquals(UserManager.Status.Ready, status())
    }

    /**
     * With the PIN policy set to always, the launcher asks for a new PIN after login. When the app
     * returns from the background, it asks for that PIN again.
     */
    @Test fun pinRegisteredThenAskedAgainAfterTheBackgroundAndAWrongPinRefused() {
        configure("pin_configuration" to "always")
        // the manifest's startup provider, which the host creates (Robolectric does not): it attaches
        // ProcessLifecycleOwner, the background signal; once a JVM, so only this test does it
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val launcher = start()
        val single = launcher.get()
        val userManager = GlobalContext.get().get<UserManager>()
        // The launcher first routes to the login screen once the status is NotLoggedIn.
        await("NotLoggedIn") { status() as? UserManager.Status.NotLoggedIn }
        // Takes that login start off the queue and answers it with RESULT_OK without opening the
        // login screen. The login itself happens next, through UserManager.
        shadowOf(single).nextStartedActivityForResult.let { shadowOf(single).receiveResult(it.intent, Activity.RESULT_OK, null) }
        // The login runs on Dispatchers.IO and blocks the test until its Result arrives. Any
        // Result other than Success fails the assertion.
        assertTrue(runBlocking(Dispatchers.IO) { userManager.usernamePasswordLogin("anna@example.com", "anna-secret-1") } is com.dalronor.response.Result.Success)

        // registering: the PIN twice
        val register = routed(single, PinActivity::class.java)
        val title = register.get().requireViewById<TextView>(R.id.title)
        assertEquals("Choose a 4-digit PIN", title.text.toString())
        // Typing four digits completes one entry. The first entry moves the screen to its
        // confirmation step, as the changed title shows.
        register.get().type(R.id.pinInput, "2468")
        assertEquals("Enter the new PIN again", title.text.toString())
        register.get().type(R.id.pinInput, "2468")
        completes(register, single)

        // the app goes to the background and comes back: the PIN is due again
        launcher.pause().stop()
        // ProcessLifecycleOwner reports the background only after a delay posted on the main
        // looper. Moving the looper's clock ahead by 2 s lets that report run before the launcher
        // comes back.
        shadowOf(app.mainLooper).idleFor(Duration.ofSeconds(2))
        launcher.restart().resume()
        // After the background, the launcher starts PinActivity again, this time to verify the
        // PIN, and keeps its tabs hidden meanwhile.
        val verify = routed(single, PinActivity::class.java)
        assertEquals(View.GONE, single.requireViewById<View>(R.id.bottomTabs).visibility)
        verify.get().type(R.id.pinInput, "1357")
        val error = verify.get().requireViewById<TextView>(R.id.pinError)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals("Wrong PIN", error.text.toString())
        // A wrong PIN leaves the screen open for another try.
        assertFalse(verify.get().isFinishing)
        verify.get().type(R.id.pinInput, "2468")
        completes(verify, single)
    }
}
