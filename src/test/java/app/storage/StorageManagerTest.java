/*
 * Runs StorageManager under Robolectric against the app's preference stores. The first test shows
 * that what one manager writes is read back by a fresh manager and is not kept in the plain
 * authData store. The second seeds legacy plain and encrypted stores, migrates them, and checks
 * where each value lands, that the legacy user store is emptied and that dataVersion becomes 6. It
 * then stores version 7 and expects migrate to refuse it. Each manager calls migrate before its
 * stores are used.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.provider.Settings;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.dalsalix.mc.model.CryptArtifacts;
import net.dalsalix.mc.model.auth.AuthStorageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The lock SDK's storage: what one StorageManager writes, the next one reads back (encrypted
 * stores), and the migration of older data to version 6.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StorageManagerTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void whatOneManagerStoresTheNextReadsBack() {
        StorageManager first = new StorageManager(context);
        // migrate runs with no listener before any store is read or written.
        first.migrate(null);
        first.getAuthDataStore().put("", "u2", new AuthStorageData("abc"));
        CryptArtifacts key = new CryptArtifacts();
        key.setRevocationList(new byte[]{9, 8});
        first.getKeyStore().put("m2", "lockB", key);

        StorageManager second = new StorageManager(context);
        second.migrate(null);
        assertEquals("abc", second.getAuthDataStore().get("", "u2").getAccessToken());
        assertEquals(8, second.getKeyStore().get("m2", "lockB").getRevocationList()[1]);
        assertTrue(second.getKeyStore().getKeys("m2").contains("lockB"));
        // The plain "authData" store holds nothing for u2, so the token written above is reachable
        // only through the manager's own store.
        assertNull(new PreferencesStore<>(context, "authData", String.class).get("", "u2"));
    }

    @Test
    public void legacyDataIsMigratedToVersionSixAndADowngradeIsRefused() {
        new PreferencesStore<>(context, "user", JsonObject.class).put("", "u1",
                JsonParser.parseString("{\"id\":\"u1\",\"ipUserName\":\"a@b.c\",\"mobileId\":\"m1\"}").getAsJsonObject());
        CryptArtifacts legacyKey = new CryptArtifacts();
        legacyKey.setRclSerialNumber(5);
        new PreferencesStore<>(context, "key", CryptArtifacts.class).put("m1", "lockA", legacyKey);
        // The legacy encrypted stores use "pwd" followed by the device's ANDROID_ID; the same
        // password seeds auth0E here and reads userE after migration.
        String password = "pwd" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // an old sign-in entry that holds no refresh token is passed over
        new EncryptedPreferencesStore<>(context, "auth0E", JsonObject.class, password).put("", "u1",
                JsonParser.parseString("{\"access_token\":\"t1\"}").getAsJsonObject());
        List<String> accounts = new ArrayList<>();

        StorageManager manager = new StorageManager(context);
        // Only onLegacyAccounts keeps anything; the other callbacks are accepted and ignored.
        manager.migrate(new MigrationListener() {
            @Override
            public void onLegacyAccounts(List<String> accountStrings, Map<String, String> rememberTokens) {
                accounts.addAll(accountStrings);
            }

            @Override
            public void onLegacyUsers(Map<String, Map<String, String>> profileIdMap) {
            }

            @Override
            public void onLegacyPreferences(Map<String, String> keyValues) {
            }
        });

        assertEquals("m1", manager.getUserStore().get("", "u1").getMobileId());
        assertEquals(5, manager.getKeyStore().get("m1", "lockA").getRclSerialNumber());
        assertTrue(new PreferencesStore<>(context, "user", JsonObject.class).getKeys("").isEmpty());
        // The legacy entry held an access token but no refresh token, so the migrated auth data
        // carries the placeholder "invalid-needs-refresh" instead of t1.
        assertEquals("invalid-needs-refresh", manager.getAuthDataStore().get("", "u1").getAccessToken());
        assertEquals(1, accounts.size());
        // The legacy ipUserName shows up as "email" in the account string passed to the listener
        // and as "identifier" in userE, with neither old name kept there.
        assertTrue(accounts.get(0).contains("\"email\":\"a@b.c\""));
        JsonObject stored = new EncryptedPreferencesStore<>(context, "userE", JsonObject.class, password).get("", "u1");
        assertEquals("a@b.c", stored.get("identifier").getAsString());
        assertFalse(stored.has("email") || stored.has("ipUserName"));
        assertEquals("6", new PreferencesStore<>(context, "config", String.class).get("", "dataVersion"));

        // With a stored dataVersion above 6, a new manager's migrate throws
        // UnsupportedOperationException instead of migrating.
        new PreferencesStore<>(context, "config", String.class).put("", "dataVersion", "7");
        try {
            new StorageManager(context).migrate(null);
            fail("a downgrade migrated");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
