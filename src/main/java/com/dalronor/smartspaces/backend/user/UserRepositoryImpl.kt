/*
 * Implements the domain user repository. Login, logout, token and password calls are passed to the
 * authentication and backend user repositories, and the user itself is loaded over GraphQL.
 * getUser reads an in-memory cache first and queries only when the cache gives null, storing the
 * mapped user on success. The three login calls run under the background dispatcher, while the
 * other calls run in the caller's context.
 */
package com.dalronor.smartspaces.backend.user

import com.dalronor.observable.Cancellation
import com.dalronor.response.Result
import com.dalronor.smartspaces.apollo.user.GetUserQuery
import com.dalronor.smartspaces.backend.AuthenticationRepository
import com.dalronor.smartspaces.backend.Cache
import com.dalronor.smartspaces.backend.transport.graphql.GraphQlDataSource
import com.dalronor.smartspaces.domain.user.internal.RefreshAuthTokenResult
import com.dalronor.smartspaces.domain.user.internal.User
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserRepositoryImpl(
    private val graphQlDataSource: GraphQlDataSource,
    cancellation: Cancellation,
    private val authenticationRepository: AuthenticationRepository,
    private val backendUserRepository: BackendUserRepository
) : UserRepository {

    /**
     * Built with the constructor's cancellation; getUser both reads and fills it, and nothing else
     * in this class touches it.
     */
    private var userCache: Cache<User> = Cache(cancellation)

    override suspend fun changePassword(currentPassword: String, newPassword: String): Result<Unit> =
        backendUserRepository.changePassword(currentPassword, newPassword)

    override suspend fun externalTokenLogin(authenticationToken: String): Result<Unit> =
        withContext(Dispatchers.background) {
            authenticationRepository.externalTokenLogin(authenticationToken)
        }

    override fun forceLogout(message: String) {
        authenticationRepository.forceLogout(message)
    }

    override suspend fun getUser(): Result<User> {
        // A cached user skips the network query entirely.
        userCache.value()?.let { return Result.Success(it) }
        // the mapped user is cached before the result is returned
        val result = graphQlDataSource.query(GetUserQuery(), false).mapData { data ->
            UserMapper.toUser(data)?.also { user ->
                userCache.setValue(user)
            }
        }
        // A successful query can still carry null data when the response has no viewer, so that
        // case becomes an error rather than a Success without a user.
        return when (result) {
            is Result.Error -> result
            is Result.Success -> result.data?.let { Result.Success(it) } ?: Result.Error("could not fetch user")
        }
    }

    override suspend fun oAuthLogin(redirectedUri: String): Result<Unit> =
        withContext(Dispatchers.background) {
            authenticationRepository.oAuthLogin(redirectedUri)
        }

    override fun isAuthTokenExpired(): Boolean = authenticationRepository.isTokenExpired()

    override suspend fun refreshAuthToken(): RefreshAuthTokenResult = authenticationRepository.refresh()

    override suspend fun usernamePasswordLogin(username: String, password: String): Result<Unit> =
        withContext(Dispatchers.background) {
            authenticationRepository.usernamePasswordLogin(username, password)
        }
}
