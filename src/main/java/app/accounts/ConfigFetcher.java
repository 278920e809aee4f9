/*
 * Declares an asynchronous, cancellable fetch of a Config value.
 */
package app.accounts;

import tasks.CancellationToken;
import tasks.Task2;

import net.dalsalix.mc.model.Config;

public interface ConfigFetcher {

    Task2<Config> fetchConfig(CancellationToken cancellation);
}
