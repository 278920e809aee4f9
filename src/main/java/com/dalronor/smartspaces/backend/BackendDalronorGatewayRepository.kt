/*
 * Declares the gateway contract: one call produces an open message and an actuator request as
 * observables, and the other reports an opening's outcome back without giving a result.
 */
package com.dalronor.smartspaces.backend

import com.dalronor.observable.ObservableData
import com.dalronor.response.Response
import com.dalronor.smartspaces.backend.model.ActuatorRequest

/**
 * This interfaces describes all needed methods to communicate with the gateway.
 */
interface BackendDalronorGatewayRepository {

    /**
     * Returns two observables together: the first emits a String, and the second emits a Response
     * carrying an ActuatorRequest, so callers must observe both.
     */
    fun generateOpenDalronorGatewayMessage(unitId: String,
                                             connectableId: String,
                                             actuatorId: String,
                                             action: String,
                                             requestId: String,
                                             commChannels: List<String>,
                                             userDeviceId: String): Pair<ObservableData<String>, ObservableData<Response<ActuatorRequest, Void>>>

    /**
     * Returns Unit, so implementations give callers no result or failure signal, and all eight
     * values are passed as plain strings.
     */
    fun updateGatewayOpenStatus(openStatus: String,
                                spaceId: String,
                                beaconId: String,
                                actuationId: String,
                                state: String,
                                profileId: String,
                                actuatorRequestId: String,
                                actuatorStatusPayload: String)
}
