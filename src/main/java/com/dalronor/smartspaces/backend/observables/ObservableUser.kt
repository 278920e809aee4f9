/*
 * Exposes the current user as one observable built at construction by combining the encrypted
 * cached object with the unpacked user-settings response through CachedData. Both helpers derive
 * from that shared observable and bind to the same cancellation.
 */
package com.dalronor.smartspaces.backend.observables

import com.dalronor.encryption.EncryptionRepository
import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.observable.Transformations
import com.dalronor.response.Response
import com.dalronor.smartspaces.backend.model.User
import com.dalronor.smartspaces.backend.onSuccess
import com.dalronor.smartspaces.backend.transport.unpackJsonApi

import jsonapi.ApiResource

class ObservableUser(
    private val encryptionRepository: EncryptionRepository,
    private val cancellation: Cancellation,
    observableUserSettings: ObservableUserSettings
) {
    private fun initUser(userSettings: ObservableData<Response<ApiResource<User>, Void>>): ObservableData<Response<User, Void>> {
        val fromCache = encryptionRepository.getObject("api_me", User::class.java).toMutableObservableData()
        val fromNetwork = userSettings.unpackJsonApi()
        return CachedData(fromCache, fromNetwork, cancellation)
    }

    private val user = initUser(observableUserSettings.userSettings)

    fun getUser() = user

    fun userObserveNotNull(callback: (User) -> Unit) {
        // Each response is mapped to its data before observeNotNull, so the callback receives a
        // User, not a Response.
        Transformations.observeNotNull(Transformations.map(user) { it?.data }, cancellation, callback)
    }

    fun <T> userSwitchNotNull(callback: (User) -> ObservableData<T>): ObservableData<T> =
        Transformations.switchNotNull(user.onSuccess(), cancellation, callback)
}
