/*
 * Stores the API endpoint definitions and a RestClient given at construction for its PairCodec
 * role. It declares no methods of its own.
 */
package app.accounts;

import api.PairCodec;

import net.dalsalix.mc.rest.ApiEndpoints;

public class NotificationSyncModule implements PairCodec {

    private final ApiEndpoints restService;
    private final RestClient sessionStore;

    public NotificationSyncModule(final ApiEndpoints restService,
             final RestClient sessionStore) {
        this.restService = restService;
        this.sessionStore = sessionStore;
    }
}
