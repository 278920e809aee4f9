package app.storage;

import java.util.List;
import java.util.Map;

/**
* Callback used to restore migrated data.
**/
public interface MigrationListener {
    /**
     * Called with the legacy accounts read during migration.
     *
     * @param accountStrings Account backups.
     * @param rememberTokens Refresh tokens from the legacy auth store (old keys -> tokens).
     */
    void onLegacyAccounts(List<String> accountStrings, Map<String, String> rememberTokens);

    /**
     * Called with the legacy user settings read during migration.
     *
     * @param profileIdMap User settings for restoring (userId -> settings).
     */
    void onLegacyUsers(Map<String, Map<String, String>> profileIdMap);

    /**
     * Called to restore extra preferences.
     *
     * @param keyValues The preferences to restore.
     */
    void onLegacyPreferences(Map<String, String> keyValues);
}
