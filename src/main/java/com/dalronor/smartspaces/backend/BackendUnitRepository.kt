package com.dalronor.smartspaces.backend

import com.dalronor.observable.ObservableData
import com.dalronor.response.Response
import com.dalronor.smartspaces.backend.model.units.BeUnit

/**
 * This interfaces describes all needed methods to communicate with the unit repository.
 */
interface BackendUnitRepository {
    /**
     * The error type is Void, so failures carry no typed payload.
     */
    fun getUnits(): ObservableData<Response<List<BeUnit>, Void>>
}
