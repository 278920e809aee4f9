/*
 * Contract for loading users, reading the loaded list, adding a user by id and updating a user,
 * with async operations taking cancellation tokens.
 */
package app.accounts;

import java.util.List;

import tasks.CancellationToken;
import tasks.Task2;

import net.dalsalix.mc.model.InternalUser;

public interface UserManager2 {
    Task2<Void> loadUsers(final CancellationToken cancellationToken);

    List<InternalUser> getUsers();

    Task2<Void> addUser(final String userId, final CancellationToken token);

    Task2<InternalUser> updateUser(InternalUser user, final CancellationToken token);
}
