package net.solmedex.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.dalronor.stubs.solmedex.BleLockStandIn;
import com.dalronor.stubs.solmedex.TrustCenterStandIn;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.solmedex.SdkProperty;
import net.solmedex.sdk.api.exceptions.AuthorizationException;
import net.solmedex.sdk.api.response.AuthorizationStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The engine against the trust-center stand-in and a stand-in lock behind Robolectric's Bluetooth.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MobileDeviceTest {
    private static final UUID SERVICE = UUID.fromString("00005301-0000-1000-8000-00805f9b34fb");

    private TrustCenterStandIn trustCenter;
    private Application context;
    private BleLockStandIn lock;
    private SdkForAndroid sdk;

    @Before
    public void setUp() throws Exception {
        trustCenter = new TrustCenterStandIn();
        trustCenter.addApiKey("api-key-1");
        trustCenter.add(new TrustCenterStandIn.SecuredObject("door-1", "lock-door-1", SERVICE.toString(), "tokn", "time"));
        // These properties are set before the SDK instance is fetched and initialised below.
        SdkProperty.ALLOW_HTTP.set("true");
        SdkProperty.ACCESS_URL.set(trustCenter.url());
        SdkProperty.DISABLE_BLE_SCANNING.set("false");
        context = ApplicationProvider.getApplicationContext();
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        lock = new BleLockStandIn(context, "door-1", "lock-door-1", SERVICE, "00:11:22:33:44:55");
        sdk = SdkForAndroid.getInstance(context);
        String deviceId = sdk.initialize().withApiKey("api-key-1").onTrustCenter(trustCenter.url()).now();
        // initialize returns the new device id, and the SDK must report the same id afterwards.
        assertEquals(deviceId, sdk.getDeviceId());
        sdk.synchronize();
    }

    @After
    public void tearDown() {
        sdk.destroy();
        trustCenter.stop();
        // Stops the global Koin context so that the next test can start a fresh one.
        org.koin.core.context.GlobalContext.INSTANCE.stopKoin();
    }

    /** Runs the command off the main thread while the main looper turns and the lock advertises. */
    private CommandExecutionResponse execute(String commandId) throws Exception {
        SecuredObject securedObject = sdk.getSecuredObjectById("door-1");
        Command command = securedObject.getCommandById(commandId);
        Channel channel = securedObject.getChannelForCommand("btlespp", command);
        Callable<CommandExecutionResponse> call = () -> sdk.executeCommand(securedObject, channel, command);
        // A new single-thread executor per call, which leaves the test thread free to drive the
        // Looper and the lock.
        Future<CommandExecutionResponse> result = Executors.newSingleThreadExecutor().submit(call);
        // The polling stops after 30 seconds; after that, result.get blocks until the command
        // ends.
        long end = System.currentTimeMillis() + 30000;
        while (!result.isDone() && System.currentTimeMillis() < end) {
            lock.advertise();
            // Moves the main Looper's clock forward by 10 ms and runs what falls due, so delayed
            // main-thread work also proceeds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(1);
        }
        try {
            return result.get();
        } catch (ExecutionException e) {
            // Rethrows the command's own exception, such as AuthorizationException, so tests can
            // catch it by type.
            throw (Exception) e.getCause();
        } finally {
            // Lets one more second of main-thread work run, whether the command succeeded or
            // failed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void initialisesSynchronisesAndOpensTheLock() throws Exception {
        assertTrue(sdk.isInitialized());
        assertNotNull(sdk.getLastSynchronizationDate());
        assertEquals(1, sdk.getSecuredObjects().size());
        assertEquals("lock-door-1", sdk.getSecuredObjects().get(0).getLocalName());

        assertEquals(0, execute("tokn").getResponseCode());
        assertEquals(1, lock.opened);
    }

    @Test
    public void aLockWhoseClockIsBehindRefusesUntilItsTimeIsSet() throws Exception {
        // 2 × 86 400 000 ms puts the lock's clock two days behind, so the ticket is not yet valid
        // on it.
        lock.clockOffsetMillis = -2 * 86400_000L;
        try {
            execute("tokn");
            fail("the lock should refuse a ticket that is not valid yet on its clock");
        } catch (AuthorizationException e) {
            assertEquals(AuthorizationStatus.TICKET_NOT_VALID_YET, e.getStatus());
        }
        // The time command comes first; after it, the same tokn command succeeds, and opened
        // counts only that one opening.
        assertEquals(0, execute("time").getResponseCode());
        assertEquals(0, execute("tokn").getResponseCode());
        assertEquals(1, lock.opened);
    }
}
