/*
 * Exposes user operations through the public user API. Storing, fetching and removing tokens are
 * forwarded unchanged to the token store. Listing users reads the user manager and reduces each
 * user to its plain id string.
 */
package app.accounts;

import java.util.ArrayList;
import java.util.List;

import tasks.CancellationToken;
import tasks.Task2;

import api.UserApi;

import net.dalsalix.mc.model.InternalUser;

public class UserFacade implements UserApi {

    private final UserManager2 userManager;

    private final TokenStore logonService;

    private final Authenticator authenticator;

    public UserFacade(UserManager2 userManager,
                      TokenStore logonService,
                      Authenticator authenticator) {
        this.userManager = userManager;
        this.logonService = logonService;
        this.authenticator = authenticator;
    }

    @Override
    public void saveToken(String userId, String userPassword) {
        logonService.saveToken(userId, userPassword);
    }

    @Override
    public Task2<String> fetchToken(String userId, CancellationToken token) {
        return logonService.fetchToken(userId, token);
    }

    @Override
    public Task2<Void> removeToken(String userId, CancellationToken token) {
        return logonService.removeToken(userId, token);
    }

    /**
     * Gets a list containing the identifiers of the users known to the user manager.
     */
    @Override
    public List<String> getUsers() {
        // A new list is built on each call, keeping the manager's order and any duplicate ids.
        // Changes to the returned list do not reach the manager's list.
        List<String> users = new ArrayList<>();
        for (InternalUser user : userManager.getUsers()) {
            users.add(user.getId());
        }
        return users;
    }

}
