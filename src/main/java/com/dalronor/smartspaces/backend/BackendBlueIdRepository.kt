package com.dalronor.smartspaces.backend

import com.dalronor.smartspaces.backend.model.BlueIdDeviceDetails

/**
 * This interfaces describes all needed methods to communicate with the BlueID repository.
 */
interface BackendBlueIdRepository {

    fun postBlueIdDeviceDetails(deviceDetails: BlueIdDeviceDetails)

    /**
     * Returns nothing, so the caller gets no result or error back from this status update.
     */
    fun updateBlueIdOpenStatus(openStatus: String, unitId: String, blueIdState: String, actuationId: String, channelId: String, dateFormatted: String, actuatorRequestId: String, actuatorStatusPayload: String)

}
