/*
 * Derives app settings from the user settings stream and backs them with a stored copy read from
 * the encryption repository under "settings". Fresh user responses are mapped to settings and fed
 * into CachedData, which emits the stored copy first and writes each successful result back to it.
 * Callers either observe the full Response stream or register a callback for non-null settings
 * only.
 */
package com.dalronor.smartspaces.backend.observables

import com.dalronor.encryption.EncryptionRepository
import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.observable.Transformations
import com.dalronor.response.Response
import com.dalronor.response.map
import com.dalronor.smartspaces.backend.model.User
import com.dalronor.smartspaces.backend.model.settings.AppSettings
import jsonapi.ApiResource

class ObservableAppSettings internal constructor(
    private val cancellation: Cancellation,
    private val encryptionRepository: EncryptionRepository,
    observableUserSettings: ObservableUserSettings
) {
    val appSettings = initAppSettings(observableUserSettings.userSettings)

    private fun initAppSettings(userSettings: ObservableData<Response<ApiResource<User>, Void>>): ObservableData<Response<AppSettings, Void>> {
        val cached = encryptionRepository.getObject("settings", AppSettings::class.java).toMutableObservableData()
        // Status is kept while the payload changes; a null response or null user stays null
        // instead of extracting settings.
        val data = Transformations.map(userSettings) { response ->
            response?.map { userData ->
                userData?.let {
                    AppSettings.extractSettings(it)
                }
            }
        }
        return CachedData(
            cached = cached,
            fresh = data,
            cancellation = cancellation
        )
    }

    fun settingsObserveNotNull(callback: (t: AppSettings) -> Unit) {
        // Responses without data, such as a failure with nothing cached, never reach the callback.
        Transformations.observeNotNull(Transformations.map(appSettings) { it?.data }, cancellation, callback)
    }
}
