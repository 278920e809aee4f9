/*
 * Holds the current auth token in an observable backed by the encrypted store under "auth_token".
 * Callers can read it now, observe it, switch another stream on it, or suspend until one arrives.
 * Setting a token writes through to the underlying LiveData.
 */
package com.dalronor.smartspaces.backend.observables

import com.dalronor.encryption.EncryptionRepository
import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.observable.Transformations
import com.dalronor.smartspaces.backend.model.AuthToken
import com.dalronor.smartspaces.domain.authorization.internal.AuthTokenRepository

class ObservableAuthToken internal constructor(
    private val cancellation: Cancellation,
    encryptionRepository: EncryptionRepository,
) : AuthTokenRepository {

    private val data = encryptionRepository.getObject("auth_token", AuthToken::class.java).toMutableObservableData()

    /**
     * True only when a token object exists and its access token is non-null.
     */
    fun hasToken() = data.value?.accessToken != null

    fun observeNotNull(callback: (it: AuthToken) -> Unit) = Transformations.observeNotNull(data, cancellation, callback)

    fun setAuthToken(authToken: AuthToken) {
        data.value = authToken
    }

    fun <T> switchNotNull(callback: (v: AuthToken) -> ObservableData<T>): ObservableData<T> {
        return Transformations.switchNotNull(data, cancellation, callback)
    }

    fun tokenOrNull(): AuthToken? {
        return data.value
    }

    suspend fun waitForAuthToken(): AuthToken? {
        // Suspends on the token stream under the same cancellation; the result may be null.
        return data.take(cancellation)
    }
}
