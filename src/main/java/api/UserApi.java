package api;

import java.util.List;

import tasks.CancellationToken;
import tasks.Task2;

/**
 * The lock SDK's users: logging in with an access token, replacing the token, logging out, and
 * the ids of the users logged in on this device.
 */
public interface UserApi {

    void saveToken(String userId, String accessToken);

    /** Logs a user in with an access token; the task yields the user's id. */
    Task2<String> fetchToken(String accessToken, CancellationToken token);

    Task2<Void> removeToken(String userId, CancellationToken token);

    List<String> getUsers();
}
