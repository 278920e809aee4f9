/*
 * Fetches the configuration with a GET to the config URL and, when the response carries a current
 * server time, syncs the shared ServerClock with it before returning the config unchanged.
 */
package app.accounts;

import clock.ServerClock;

import net.dalsalix.mc.model.Config;
import net.dalsalix.mc.rest.ApiEndpoints;
import net.dalsalix.mc.rest.RestClient;
import net.dalsalix.mc.rest.RestClient2;
import net.dalsalix.mc.rest.RestRequest;

import tasks.CancellationToken;
import tasks.Task2;

public class ConfigFetcherImpl implements ConfigFetcher
{
    //region Fields

    private final ServerClock serverClock;
    private final ApiEndpoints apiEndpoints;
    private final RestClient2 restClient2;
    private final RestClient restClient;
    private final int timeout;

    //endregion

    //region Initialization

    public ConfigFetcherImpl(ServerClock serverClock, ApiEndpoints apiEndpoints, RestClient2 restClient2, RestClient restClient, int timeout)
    {
        this.serverClock = serverClock;
        this.apiEndpoints = apiEndpoints;
        this.restClient2 = restClient2;
        this.restClient = restClient;
        this.timeout = timeout;
    }

    //endregion

    private Config checkServerTime(Config config)
    {
        // A null config or a missing time leaves the clock untouched; the config is still returned
        // as it is.
        if(config != null && config.getNow() != null)
        {
            serverClock.sync(config.getNow());
        }

        return config;
    }

    private Task2<Config> fetchConfigRequest(CancellationToken cancellationToken)
    {
        String url = apiEndpoints.configUrl();

        // Sends no body and maps the response to Config using the given RestClient.
        return restClient2.execute(this.restClient, url, RestRequest.HttpMethod.GET, null, Config.class, cancellationToken);
    }

    @Override
    public Task2<Config> fetchConfig(CancellationToken cancellationToken)
    {
        // The clock is synced only after a successful fetch; a failed request passes through as a
        // failed task.
        return fetchConfigRequest(cancellationToken)
                .map(config -> ConfigFetcherImpl.this.checkServerTime(config));
    }
}
