/*
 * Contract for storing a user's password, authenticating that user as a cancellable task, and
 * clearing their session.
 */
package app.accounts;

import tasks.CancellationToken;
import tasks.Task2;

import net.dalsalix.mc.model.InternalUser;

public interface Authenticator {
    void storeCredentials(String userId, String userPassword);
    Task2<InternalUser> authenticate(String userId, CancellationToken token);
    boolean clearSession(String userId);
}
