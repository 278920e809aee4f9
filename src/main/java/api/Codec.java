package api;

import tasks.CancellationToken;
import tasks.Task2;

/**
 * The lock SDK's notification manager: polls the trust service for the users' keys and
 * notifications.
 */
public interface Codec {

    Task2<Void> refresh(CancellationToken cancellationToken);
}
