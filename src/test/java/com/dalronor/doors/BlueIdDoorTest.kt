/*
 * Runs the app under Robolectric against a backend stub whose seed gains a door with a BlueID lock
 * actuator, and a trust center that holds a secured object for that lock. Class setup must start
 * the trust center first, because its URL goes into the SDK properties and into the seed before
 * the backend starts. The single test logs in, cycles the activity so the BlueID SDK initialises
 * and fetches ticket ids, then polls for the door tile while the lock keeps advertising. Finally
 * it clicks the tile, waits for the Success state and checks that the lock counted one opening.
 */
package com.dalronor.doors

import android.Manifest
import android.bluetooth.BluetoothManager
import android.location.LocationManager
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.dalronor.core.view.IotUnitImageView
import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.AppBuildConfiguration
import com.dalronor.smartworkspace.app.SmartWorkspaceApp
import com.dalronor.smartworkspace.app.activities.main.SingleActivity
import com.dalronor.stubs.backend.BackendStub
import com.dalronor.stubs.solmedex.BleLockStandIn
import com.dalronor.stubs.solmedex.TrustCenterStandIn
import com.dalronor.util.koin.Kointainer
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import net.solmedex.SdkProperty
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
import java.nio.file.Files
import java.nio.file.Paths
import java.time.Duration
import java.util.UUID

/**
 * A door with a BlueID lock from the app's start, with the app's own scanner and BlueID glue: the
 * lock stand-in advertises into the scanner, the trust center stand-in holds the user's ticket.
 */
@RunWith(RobolectricTestRunner::class)
class BlueIdDoorTest {

    companion object {
        /**
         * The same service UUID goes into the trust center's secured object and into the lock's
         * advertisement, so the object the ticket covers and the device the scanner hears share
         * it.
         */
        private val service = UUID.fromString("00005301-0000-1000-8000-00805f9b34fb")
        private lateinit var backend: BackendStub
        private lateinit var trustCenter: TrustCenterStandIn

        @BeforeClass @JvmStatic fun startBackend() {
            trustCenter = TrustCenterStandIn()
            trustCenter.addApiKey("blueid-api-key-anna")
            // The secured object id "soid-back" equals the connectableId of the seeded actuator
            // and the id the lock is built with; the test later waits for this id among the SDK's
            // secure object ids.
            trustCenter.add(TrustCenterStandIn.SecuredObject("soid-back", "soid-back", service.toString(), "tokn", "time"))
            // Both SDK properties are set here in class setup, before the test builds the
            // activity.
            SdkProperty.ALLOW_HTTP.set("true")
            SdkProperty.ACCESS_URL.set(trustCenter.url())
            // the seed with a back door that a BlueID lock opens, and Anna's trust center here
            val seed = JsonParser.parseString(Files.readString(Paths.get("stubs/backend/seed.json"))).asJsonObject
            // The actuator's connectableId ties this unit to the trust center's secured object
            // above.
            seed.getAsJsonArray("units").add(JsonParser.parseString("""{"id": "unit-door-back", "name": "Back Door", "type": "door", "parentId": "unit-floor-1",
                "actuators": [{"id": "act-door-back", "actuatorType": "blueid_lock", "name": "Back Door lock", "connectableId": "soid-back", "secret": "soid-back-secret"}]}"""))
            // Takes the first user in the seed's users array; the chain throws if any of the
            // nested objects is missing from seed.json.
            seed.getAsJsonArray("users")[0].asJsonObject.getAsJsonObject("settings").getAsJsonObject("modules").getAsJsonObject("blueid")
                .addProperty("trust-center-host-name", trustCenter.url())
            // The changed seed is written to a temp file for the backend to serve, and its base
            // URL is published as a system property before any test starts the Application.
            backend = BackendStub.start(0, Files.createTempFile("seed", ".json").also { Files.writeString(it, seed.toString()) })
            System.setProperty(AppBuildConfiguration.PROPERTY_PREFIX + "base_url", backend.baseUrl())
        }

        @AfterClass @JvmStatic fun stopBackend() {
            // System properties are JVM-wide, so the URL is cleared to keep later test classes
            // from reaching a stopped backend.
            System.clearProperty(AppBuildConfiguration.PROPERTY_PREFIX + "base_url")
            backend.stop()
            trustCenter.stop()
        }
    }

    private val app = ApplicationProvider.getApplicationContext<SmartWorkspaceApp>()

    /**
     * Each of the 3000 rounds advances the main looper by 10 ms and then checks read, so the
     * looper clock gets up to 30 s. A real 10 ms sleep between rounds lets background threads
     * progress. The first non-null value is returned; otherwise an AssertionError names what was
     * awaited.
     */
    private fun <T> await(what: String, read: () -> T?): T {
        repeat(3000) {
            shadowOf(app.mainLooper).idleFor(Duration.ofMillis(10))
            read()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    @Test fun theBlueIdLockIsFoundByTheAppsScannerAndOpensFromTheDoorsTab() {
        // Keystore, permissions, location and the Bluetooth adapter are all set up before the
        // activity is built.
        AndroidKeyStoreStandIn.install()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        val lock = BleLockStandIn(app, "soid-back", "soid-back", service, "00:11:22:33:55:01")
        val controller = Robolectric.buildActivity(SingleActivity::class.java).setup()
        val userManager = GlobalContext.get().get<UserManager>()
        // Login waits for NotLoggedIn so it does not race the app's own start-up.
        await("NotLoggedIn") { userManager.statusLiveData.value as? UserManager.Status.NotLoggedIn }
        // The login runs on Dispatchers.IO while the test thread blocks, and it must return
        // Result.Success.
        assertTrue(runBlocking(Dispatchers.IO) { userManager.usernamePasswordLogin("anna@example.com", "anna-secret-1") } is com.dalronor.response.Result.Success)
        await("Ready") { userManager.statusLiveData.value?.takeIf { it == UserManager.Status.Ready } }
        // back from the login, the app sets up the BlueID SDK and fetches the user's tickets
        controller.pause().stop().start().resume()
        val activity = controller.get()
        val blueId = Kointainer.koin.get<BlueIDSdkDataSource>()
        // The ids are only asked for once the SDK reports itself initialised; a null, from either
        // branch or a failed result, keeps the polling going.
        await("the user's tickets") { runBlocking { if (blueId.isInitialized()) blueId.getSecureObjectIds().dataOrNull else null }?.takeIf { "soid-back" in it } }

        // Matches the target view only while it is shown and bound to "Back Door", so another door
        // shown in the same slot does not count.
        fun door() = activity.findViewById<IotUnitImageView>(R.id.target)?.takeIf { it.isShown && it.iotUnit?.displayName == "Back Door" }
        // Advertising again in every round keeps the lock in the scanner's results while the
        // looper clock moves on.
        await("the BlueID door nearby") { lock.advertise(); door() }.performClick()
        await("the door open") { lock.advertise(); door()?.takeIf { it.state == IotUnitImageView.State.Success } }
        assertEquals(1, lock.opened)
    }
}
