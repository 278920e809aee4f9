/*
 * Keys tokens by mobile id: saving is synchronous, while fetching and removal return cancellable
 * tasks.
 */
package app.accounts;

import tasks.CancellationToken;
import tasks.Task2;

/**
 * Stores, fetches and removes tokens.
 */
public interface TokenStore {
    void saveToken(String mobileId, String token);
    Task2<String> fetchToken(String mobileId, CancellationToken cancellationToken);
    Task2<Void> removeToken(String mobileId, CancellationToken cancellationToken);
}
