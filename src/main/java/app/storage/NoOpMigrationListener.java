/*
 * Implements each migration callback as an empty method, for callers that must supply a listener
 * but want the legacy accounts, users and preferences discarded.
 */
package app.storage;

import java.util.List;
import java.util.Map;

public class NoOpMigrationListener implements MigrationListener {
    @Override
    public void onLegacyAccounts(List<String> accountStrings, Map<String, String> rememberTokens) {
        // Ignore.
    }

    @Override
    public void onLegacyUsers(Map<String, Map<String, String>> profileIdMap) {
        // Ignore.
    }

    @Override
    public void onLegacyPreferences(Map<String, String> keyValues) {
        // Ignore.
    }
}
