package tapkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import app.storage.StorageManager;

import com.dalronor.stubs.lock.BleLockStub;
import com.dalronor.stubs.trustservice.TrustServiceStub;
import com.zallevo.mobile.concurrent.AsyncException;
import com.zallevo.mobile.error.TkException;
import com.zallevo.mobile.model.CommandResult;

import java.time.Duration;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import net.dalsalix.mc.common.R;
import net.dalsalix.mc.model.CryptArtifacts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tasks.CancellationToken;
import tasks.CancellationTokens;
import tasks.Outcome;
import tasks.Task2;

/**
 * The lock SDK as TapkeyServiceFactory builds it, against the trust service stand-in and stand-in
 * locks behind Robolectric's Bluetooth: logging in and out, a key sync, opening a lock and a
 * refusal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LockSdkTest {
    private static final CancellationToken NONE = CancellationTokens.NONE;

    private final Application app = ApplicationProvider.getApplicationContext();
    private TrustServiceStub trust;
    private TapkeyServiceFactory sdk;

    @Before
    public void setUp() throws Exception {
        trust = TrustServiceStub.start(0);
        trust.addUser("token-a", "user-a");
        // The stub's base URL replaces the SDK's default, so the SDK's REST calls reach the stub.
        sdk = new TapkeyServiceFactoryBuilder(app).setBaseUrl(trust.baseUrl()).build();
    }

    @After
    public void tearDown() {
        trust.stop();
    }

    /**
     * Unlike TaskRulesTest.await, this moves the Looper's clock forward 10 ms per round, so work
     * delayed on the main thread falls due; 2000 rounds allow about 20 s of Looper time.
     */
    private static <T> Outcome<? extends T> await(Task2<T> task) {
        AtomicReference<Outcome<? extends T>> result = new AtomicReference<>();
        task.subscribe(result::set);
        for (int i = 0; i < 2000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (result.get() == null) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        assertTrue("task did not end", result.get() != null);
        return result.get();
    }

    private Task2<CommandResult> open(String address) {
        // The lambda receives the device the communicator reached for the address and runs the
        // trigger command on it.
        return sdk.getBleLockCommunicator().execute(address, null,
                device -> sdk.getCommandExecutionFacade().triggerLockAsync(device, NONE), NONE);
    }

    private BleLockStub lock(byte[] lockId, String address) {
        return new BleLockStub(app, lockId, app.getString(R.string.ble_service_id), address);
    }

    @Test
    public void logInWithATokenAndOutAgainAndAnUnknownTokenIsRefused() {
        // fetchToken returns the user id that setUp mapped to token-a at the stub.
        assertEquals("user-a", await(sdk.getUserManager().fetchToken("token-a", NONE)).get());
        assertEquals(Collections.singletonList("user-a"), sdk.getUserManager().getUsers());
        // The stub remembers the mobile id it registered for the user; logout must delete exactly
        // that mobile.
        String mobile = trust.mobileOf("user-a");
        assertTrue(trust.calls.contains("PUT Users/user-a/Mobiles"));

        await(sdk.getUserManager().removeToken("user-a", NONE)).get();
        assertTrue(trust.calls.contains("DELETE Users/user-a/Mobiles/" + mobile));
        assertTrue(sdk.getUserManager().getUsers().isEmpty());
        assertNull(new StorageManager(app).getAuthDataStore().get("", "user-a"));

        Exception refused = null;
        try {
            await(sdk.getUserManager().fetchToken("token-b", NONE)).get();
        } catch (Exception e) {
            // Failures come wrapped in AsyncException; the root cause is the SDK's error for the
            // refused login.
            refused = ((AsyncException) e).getRootCause();
        }
        assertTrue(refused instanceof TkException);
        // A refused token must not add a user.
        assertTrue(sdk.getUserManager().getUsers().isEmpty());
    }

    @Test
    public void aKeySyncStoresTheKeyTheTrustServiceIssued() {
        await(sdk.getUserManager().fetchToken("token-a", NONE)).get();
        // The lock id is the Base64 form of the lock's bytes, the form used for both the grant and
        // the key store lookup.
        String lockId = Base64.getEncoder().encodeToString(new byte[]{4, 5, 6, 7});
        TrustServiceStub.Key key = trust.grant("user-a", lockId);

        // Besides storing the key, the refresh is expected to delete a notification at the stub.
        await(sdk.getNotificationManager().refresh(NONE)).get();

        // The key store is looked up by the user's mobile id and the Base64 lock id.
        CryptArtifacts stored = new StorageManager(app).getKeyStore().get(trust.mobileOf("user-a"), lockId);
        assertEquals(key.id, stored.getId());
        assertArrayEquals(key.keyRef, stored.getKey().getKeyRef());
        assertTrue(trust.calls.stream().anyMatch(c -> c.startsWith("DELETE Mobiles/") && c.contains("/Notifications/")));
    }

    @Test
    public void aLockOpensWithItsKeyAndRefusesAKeyItWasNotGiven() {
        await(sdk.getUserManager().fetchToken("token-a", NONE)).get();
        byte[] doorId = {1, 2, 3, 4};
        TrustServiceStub.Key key = trust.grant("user-a", Base64.getEncoder().encodeToString(doorId));
        BleLockStub door = lock(doorId, "AA:BB:CC:00:00:01");
        // Only door gets the key material installed; other is granted a key at the stub but holds
        // none itself.
        door.install(key.keyRef, key.secret);
        byte[] otherId = {9, 9, 9, 9};
        trust.grant("user-a", Base64.getEncoder().encodeToString(otherId));
        BleLockStub other = lock(otherId, "AA:BB:CC:00:00:02");
        // A single refresh stores both granted keys.
        await(sdk.getNotificationManager().refresh(NONE)).get();

        CommandResult opened = await(open("AA:BB:CC:00:00:01")).get();
        assertEquals(CommandResult.CommandResultCode.Ok, opened.getCommandResultCode());
        assertEquals(1, door.opened);
        // lastControlEvent is 0 for this accepted open and 1 for the refused one below.
        assertEquals(0, door.lastControlEvent);

        // The SDK holds a key for this lock too, but the lock has none installed, so it refuses
        // and stays closed.
        CommandResult refused = await(open("AA:BB:CC:00:00:02")).get();
        assertEquals(CommandResult.CommandResultCode.Unauthorized, refused.getCommandResultCode());
        assertEquals(CommandResult.UserCommandResult.UserCommandResultCode.Unauthorized,
                refused.getUserCommandResults().get(0).getUserCommandResultCode());
        assertEquals(0, other.opened);
        assertEquals(1, other.lastControlEvent);
    }
}
