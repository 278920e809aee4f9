/*
 * Builds the app's typed key value stores and upgrades their stored data to the current format. A
 * plain config store holds the data version; five encrypted stores share one password derived from
 * ANDROID_ID, each behind a 100-entry cache. migrate reads the version, runs every legacy step
 * above it in order, hands recovered data to a MigrationListener, trims all stores and records
 * version 6.
 */
package app.storage;

import android.content.Context;
import android.provider.Settings;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dalsalix.mc.model.CryptArtifacts;
import net.dalsalix.mc.model.Grant;
import net.dalsalix.mc.model.InternalUser;
import net.dalsalix.mc.model.PushPackage;
import net.dalsalix.mc.model.auth.AuthStorageData;

/**
 * A storage manager holds several {@link KeyValueStore} objects, one for each managed data type
 * (like users, keys, grants, ...).
 */
public class StorageManager {
    private final Context context;
    private final KeyValueStore<String> configStore;
    private final KeyValueStore<InternalUser> userStore;
    private final KeyValueStore<CryptArtifacts> keyStore;
    private final KeyValueStore<Grant> keyGrantStore;
    private final KeyValueStore<PushPackage.List> pushPackageStore;
    private final KeyValueStore<AuthStorageData> authDataStore;
    private final List<KeyValueStore<?>> allStores;
    /**
     * Shared by every encrypted store; if its derivation changes, existing entries fail decryption
     * and reads throw.
     */
    private final String encryptionPassword;

    /**
     * Instantiates a new storage manager in the given context.
     */
    public StorageManager(Context context) {
        this.context = context;
        // Created first because buildPassword takes it, and the encrypted stores below need the
        // returned password.
        configStore = new CachingStore<>(new PreferencesStore<>(context, "config", String.class), 100);

        encryptionPassword = StorageManager.buildPassword(context, configStore);

        // Each prefix names the stored data and feeds key derivation, so renaming one leaves data
        // under the old name unread.
        userStore = new CachingStore<>(new EncryptedPreferencesStore<>(context, "userE", InternalUser.class, encryptionPassword), 100);
        keyStore = new CachingStore<>(new EncryptedPreferencesStore<>(context, "keyE", CryptArtifacts.class, encryptionPassword), 100);
        keyGrantStore = new CachingStore<>(new EncryptedPreferencesStore<>(context, "keyGrantE", Grant.class, encryptionPassword), 100);
        pushPackageStore = new CachingStore<>(new EncryptedPreferencesStore<>(context, "pushPackageE", PushPackage.List.class, encryptionPassword), 100);
        authDataStore = new CachingStore<>(new EncryptedPreferencesStore<>(context, "authData", AuthStorageData.class, encryptionPassword), 100);

        allStores = Arrays.asList(configStore, userStore, keyStore, keyGrantStore, pushPackageStore, authDataStore);
    }

    private static String buildPassword(Context context, KeyValueStore<String> configStore) {
        // The password is "pwd" followed by the device's Settings.Secure.ANDROID_ID and depends on
        // nothing else.
        String key = "pwd" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return key;
    }

    private void migrateLegacyStores(Context context, int oldDataVersion, String encryptionPassword, MigrationListener listener) {

        // Steps are cumulative, each running for any version below its threshold, in ascending
        // order; stored version 4 runs only the version 5 and 6 steps, version 0 runs all four.
        if (oldDataVersion < 2) {
            // This drops all keys related to "user.id". Those keys will not work anyway since the
            // key combination "user.id -> mobile.id" can no longer be resolved.

            for (InternalUser user : userStore.listAll("")) {
                // Users are listed before the clear below because their mobile ids select which
                // key contexts to drop.
                keyStore.clearAll(user.getMobileId());
            }

            userStore.clearAll("");
        }

        if (oldDataVersion < 3) {
            // Opens the old unencrypted prefixes; users are read as JsonObject so their JSON is
            // copied unchanged.
            KeyValueStore<String> legacyConfigStore = new PreferencesStore<>(context, "config", String.class);
            PreferencesStore<JsonObject> legacyUserStore = new PreferencesStore<>(context, "user", JsonObject.class);
            EncryptedPreferencesStore<JsonObject> userStoreE = new EncryptedPreferencesStore<>(context, "userE", JsonObject.class, encryptionPassword);
            PreferencesStore<CryptArtifacts> legacyKeyStore = new PreferencesStore<>(context, "key", CryptArtifacts.class);
            PreferencesStore<Grant> legacyKeyGrantStore = new PreferencesStore<>(context, "keyGrant", Grant.class);
            PreferencesStore<PushPackage.List> legacyPushPackageStore = new PreferencesStore<>(context, "pushPackage", PushPackage.List.class);

            Set<String> keys = new HashSet<>(legacyConfigStore.getKeys(""));
            keys.remove("dataVersion");

            // The shared "" context moves first; the loop then reads the migrated users to find
            // key contexts by mobile id and grant contexts by user id.
            migrateEntries(legacyUserStore, userStoreE, "");
            migrateEntries(legacyKeyStore, keyStore, "");
            migrateEntries(legacyKeyGrantStore, keyGrantStore, "");
            migrateEntries(legacyPushPackageStore, pushPackageStore, "");

            for (InternalUser user : userStore.listAll("")) {
                migrateEntries(legacyKeyStore, keyStore, user.getMobileId());
                migrateEntries(legacyKeyGrantStore, keyGrantStore, user.getId());
            }
        }

        if (oldDataVersion < 5) {
            // Read a few values and cookies from the original stores, then blindly erase it all.
            KeyValueStore<String> userSettingsStoreE = new EncryptedPreferencesStore<>(context, "userSettingsE", String.class, encryptionPassword);
            KeyValueStore<String> cookieStoreE = new EncryptedPreferencesStore<>(context, "cookieE", String.class, encryptionPassword);
            KeyValueStore<JsonObject> userStoreE = new EncryptedPreferencesStore<>(context, "userE", JsonObject.class, encryptionPassword);
            KeyValueStore<JsonObject> auth0StoreE = new EncryptedPreferencesStore<>(context, "auth0E", JsonObject.class, encryptionPassword);
            KeyValueStore<String> prefsStoreE = new EncryptedPreferencesStore<>(context, "prefsE", String.class, encryptionPassword);
            Map<String, Map<String, String>> customSettingsBackup = new HashMap<>();

            // Read user settings:
            cookieStoreE.clearAll("");

            List<JsonObject> accounts = userStoreE.listAll("");
            for (JsonObject account : accounts) {
                if (account == null) {
                    continue;
                }

                String id = account.get("id").getAsString();
                if (id == null) {
                    continue;
                }

                Map<String, String> customSettings = new HashMap<>();
                // Each user's settings sit in a context named by the user id; empty maps stay out
                // of the backup.
                for (String key : userSettingsStoreE.getKeys(id)) {
                    String value = userSettingsStoreE.get(id, key);
                    customSettings.put(key, value);
                }
                if (!customSettings.isEmpty()) {
                    customSettingsBackup.put(id, customSettings);
                }
                userSettingsStoreE.clearAll(id);
            }

            // Skipped when nothing was found, whereas onLegacyAccounts and onLegacyPreferences run
            // even with empty data.
            if (!customSettingsBackup.isEmpty() && listener != null) {
                listener.onLegacyUsers(customSettingsBackup);
            }

            // Read accounts:
            List<String> profileBackup = new ArrayList<>();
            for (JsonObject account : accounts) {
                if (account == null) {
                    continue;
                }

                String id = account.get("id").getAsString();
                if (id == null) {
                    continue;
                }

                // {"id":"a","ipUserName":"x"} is backed up as
                // {"id":"a","ipUserName":"x","email":"x"} but saved as {"id":"a","email":"x"}.
                if (account.has("ipUserName")) {
                    account.add("email", account.get("ipUserName"));
                }

                profileBackup.add(account.toString());

                if (account.has("ipUserName")) {
                    account.remove("ipUserName");
                }
                userStoreE.put("", id, account);

                // Mark the auth data as needing a refresh.
                AuthStorageData authData = new AuthStorageData("invalid-needs-refresh");
                // Each account gets a placeholder auth entry under its id.
                authDataStore.put("", id, authData);
            }

            // Read refresh tokens:
            Map<String, String> tokenBackup = new HashMap<>();
            Set<String> oldAuth0Keys = auth0StoreE.getKeys("");
            for (String oldKey : oldAuth0Keys) {
                JsonObject oldEntry = auth0StoreE.get("", oldKey);
                // Entries lacking a refresh_token, or holding a JSON null one, are skipped; the
                // rest map the old entry key to the token.
                if (!oldEntry.has("refresh_token") || oldEntry.get("refresh_token").isJsonNull()) {
                    continue;
                }
                String refreshToken = oldEntry.get("refresh_token").getAsString();
                tokenBackup.put(oldKey, refreshToken);
            }
            // Listeners receive the data before the old store is cleared; if one throws, migrate
            // does not record the new version and the step reruns next call.
            if (listener != null) {
                listener.onLegacyAccounts(profileBackup, tokenBackup);
            }
            auth0StoreE.clearAll("");

            // Read extra prefs:
            Map<String, String> prefsBackup = new HashMap<>();
            Set<String> oldPrefsKeys = prefsStoreE.getKeys("");
            for (String oldKey : oldPrefsKeys) {
                String value = prefsStoreE.get("", oldKey);
                prefsBackup.put(oldKey, value);
            }
            if (listener != null) {
                listener.onLegacyPreferences(prefsBackup);
            }
            prefsStoreE.clearAll("");
        }

        if (oldDataVersion < 6) {
            // Account keys are renamed from "email" to "identifier".
            KeyValueStore<JsonObject> userStoreE = new EncryptedPreferencesStore<>(context, "userE", JsonObject.class, encryptionPassword);
            List<JsonObject> accounts = userStoreE.listAll("");

            for (JsonObject account : accounts) {
                if (account == null) {
                    continue;
                }

                String id = account.get("id").getAsString();
                if (id == null) {
                    continue;
                }

                // An existing identifier is kept; otherwise {"id":"a","email":"x"} becomes
                // {"id":"a","identifier":"x"}. Every account is written back, changed or not.
                if (!account.has("identifier") && account.has("email")) {
                    account.add("identifier", account.get("email"));
                    account.remove("email");
                }
                userStoreE.put("", id, account);
            }

        }
    }

    /**
     * Copies, then clears the context, so entries copyEntries did not move are removed too.
     */
    private <T> void migrateEntries(KeyValueStore<T> fromStore, KeyValueStore<T> toStore, String context) {
        Set<String> keys = fromStore.getKeys(context);
        copyEntries(fromStore, toStore, context, keys);
        fromStore.clearAll(context);
    }

    private <T> void copyEntries(KeyValueStore<T> fromStore, KeyValueStore<T> toStore, String context, Set<String> keys) {
        if (keys == null) {
            return;
        }
        for (String k : keys) {
            T value = fromStore.get(context, k);
            // Writing before removing means an interruption leaves an entry in both stores, never
            // in neither.
            toStore.put(context, k, value);
            fromStore.remove(context, k);
        }
    }

    /**
     * Gets the push package storage.
     */
    public KeyValueStore<PushPackage.List> getPushPackageStore() {
        return pushPackageStore;
    }

    /**
     * Migrates data in the storage, if it is required.
     */
    public void migrate(MigrationListener listener) {
        int oldDataVersion;

        {
            String dataVersion;
            // Stored as a decimal string in the "" context; no entry means version 0, and a
            // non-numeric value makes parseInt throw NumberFormatException.
            dataVersion = configStore.get("", "dataVersion");

            if (dataVersion == null) {
                oldDataVersion = 0;
            } else {
                oldDataVersion = Integer.parseInt(dataVersion);
            }
        }
        // Current format version; a new step needs its own threshold block in migrateLegacyStores
        // and a higher value here.
        int newDataVersion = 6;

        if (oldDataVersion < newDataVersion) {

            migrateLegacyStores(this.context, oldDataVersion, this.encryptionPassword, listener);
            for (KeyValueStore<?> store : allStores) {
                // Each store receives the version migrated from; for the stores built here this
                // empties the caches, as the wrapped stores' trim does nothing.
                store.trim(oldDataVersion);
            }

        } else if (oldDataVersion > newDataVersion) {
            // Downgrades are not supported.
            throw new UnsupportedOperationException("Cannot downgrade storage.");
        }
        // Also runs when the version already matches, so "6" is rewritten on every call that does
        // not throw.
        configStore.put("", "dataVersion", Integer.toString(newDataVersion));
    }

    /**
     * Gets the key grant store.
     */
    public KeyValueStore<Grant> getKeyGrantStore() {
        return keyGrantStore;
    }

    /**
     * Gets the user store.
     */
    public KeyValueStore<InternalUser> getUserStore() {
        // Returns the cached, encrypted "userE" store.
        return userStore;
    }

    /**
     * Gets the auth data store.
     */
    public KeyValueStore<AuthStorageData> getAuthDataStore() {
        return authDataStore;
    }

    /**
     * Gets the key store.
     */
    public KeyValueStore<CryptArtifacts> getKeyStore() {
        return keyStore;
    }
}
