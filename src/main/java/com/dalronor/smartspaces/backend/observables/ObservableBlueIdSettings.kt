/*
 * Derives the blueID module settings from the observable app settings and hands them to coroutines
 * as a single Result. The value is read on the background dispatcher, and the given cancellation
 * can end the wait.
 */
package com.dalronor.smartspaces.backend.observables

import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.observable.Transformations
import com.dalronor.response.Response
import com.dalronor.response.Result
import com.dalronor.response.map
import com.dalronor.smartspaces.backend.model.settings.AppSettings
import com.dalronor.smartspaces.backend.model.settings.BlueIdSettings
import com.dalronor.util.couroutine.BackgroundDispatcher.background
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ObservableBlueIdSettings(
    observableAppSettings: ObservableAppSettings,
    private val cancellation: Cancellation
) {

    /** The settings for the blueID module. */
    private val blueIdSettings: ObservableData<Response<BlueIdSettings?, Void>?> = initBlueIdSettings(observableAppSettings.appSettings)

    private fun initBlueIdSettings(settings: ObservableData<Response<AppSettings?, Void>>): ObservableData<Response<BlueIdSettings?, Void>?> {
        // The mapping follows every app settings update. If the modules section or the blueid
        // entry is missing, the result is null inside the response, not an error.
        return Transformations.map(settings) { response ->
            response?.map {
                it?.modules?.blueid
            }
        }
    }

    suspend fun getBlueIdSettingsSuspend(): Result<BlueIdSettings> {
        // The wait for a value runs on the background dispatcher instead of the caller's context.
        return withContext(Dispatchers.background) {
            blueIdSettings.asResult(cancellation)
        }
    }
}
