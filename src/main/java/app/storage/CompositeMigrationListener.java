/*
 * Forwards each migration callback to a list of listeners, in list order and with the same
 * arguments. The list is kept by reference, so later changes to it change who is notified. An
 * exception from one listener ends the loop before the listeners after it.
 */
package app.storage;

import java.util.List;
import java.util.Map;

/**
 * A composite listener that invokes the given listeners when data is migrated.
 */
public class CompositeMigrationListener implements MigrationListener {

    private final List<MigrationListener> listeners;

    public CompositeMigrationListener(List<MigrationListener> listeners) {
        this.listeners = listeners;
    }

    @Override
    public void onLegacyAccounts(List<String> accountStrings, Map<String, String> rememberTokens) {
        for (MigrationListener listener : listeners) {
            listener.onLegacyAccounts(accountStrings, rememberTokens);
        }
    }

    @Override
    public void onLegacyUsers(Map<String, Map<String, String>> profileIdMap) {
        for (MigrationListener listener : listeners) {
            listener.onLegacyUsers(profileIdMap);
        }
    }

    @Override
    public void onLegacyPreferences(Map<String, String> keyValues) {
        for (MigrationListener listener : listeners) {
            listener.onLegacyPreferences(keyValues);
        }
    }
}
