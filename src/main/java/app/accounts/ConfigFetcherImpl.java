package app.accounts;

import clock.ServerClock;

import net.dalsalix.mc.model.Config;
import net.dalsalix.mc.rest.d_2;
import net.dalsalix.mc.rest.i_2;
import net.dalsalix.mc.rest.w_2;
import net.dalsalix.mc.rest.z_2;

import tasks.CancellationToken;
import tasks.Task2;

public class ConfigFetcherImpl implements ConfigFetcher
{
    //region Fields

    private final ServerClock serverClock;
    private final z_2 apiEndpoints;
    private final w_2 restClient2;
    private final d_2 restClient;
    private final int timeout;

    //endregion

    //region Initialization

    public ConfigFetcherImpl(ServerClock serverClock, z_2 apiEndpoints, w_2 restClient2, d_2 restClient, int timeout)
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
        if(config != null && config.getNow() != null)
        {
            serverClock.sync(config.getNow());
        }

        return config;
    }

    private Task2<Config> fetchConfigRequest(CancellationToken cancellationToken)
    {
        String url = apiEndpoints.f();

        return restClient2.a(this.restClient, url, i_2.b_2.GET, null, Config.class, cancellationToken);
    }

    @Override
    public Task2<Config> fetchConfig(CancellationToken cancellationToken)
    {
        // The clock is synced before the caller sees the config.
        return fetchConfigRequest(cancellationToken)
                .map(config -> ConfigFetcherImpl.this.checkServerTime(config));
    }
}
