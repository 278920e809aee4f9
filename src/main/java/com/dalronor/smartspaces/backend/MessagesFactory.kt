/*
 * Builds and sends the REST requests around an actuator opening. Most go through
 * ObservableRetrofitCallFactory.enqueueCall; the BlueID admin-mode calls instead execute the
 * Retrofit Call directly and turn non-2xx replies into exceptions via ResponseErrorHandler. Only
 * generateOpenDalronorGatewayMessage returns its observables; the status, device-details and
 * statistics posts discard what enqueueCall returns, so callers never see their outcome.
 */
package com.dalronor.smartspaces.backend

import com.dalronor.observable.ObservableData
import com.dalronor.observable.MediatorObservableData
import com.dalronor.response.Response
import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.model.ActuatorRequest
import com.dalronor.smartspaces.backend.model.BlueIdDeviceDetails
import com.dalronor.smartspaces.backend.model.Statistics
import com.dalronor.smartspaces.backend.transport.ObservableRetrofitCallFactory
import com.dalronor.smartspaces.backend.transport.ResponseErrorHandler
import com.dalronor.smartspaces.backend.transport.RestApi
import com.dalronor.smartspaces.backend.transport.unpackJsonApi
import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call

/**
 * The backend messages around an opening: the gateway's open message and its status, the BlueID
 * lock's status, details and admin mode, and the opening statistics of this device.
 */
class MessagesFactory(
    private val restApi: RestApi,
    private val observableRetrofitCallFactory: ObservableRetrofitCallFactory,
    private val responseErrorHandler: ResponseErrorHandler,
    private val deviceIdDataSource: DeviceIdDataSource
) {

    /** The message for the gateway (from the reply), and the reply itself. */
    fun generateOpenDalronorGatewayMessage(
        unitId: String,
        connectableId: String,
        actuatorId: String,
        action: String,
        requestId: String,
        commChannels: List<String>,
        userDeviceId: String
    ): Pair<ObservableData<String>, ObservableData<Response<ActuatorRequest, Void>>> {
        // Only the open-request fields are set; status, state and the other update fields stay
        // null.
        val request = ActuatorRequest(
            unitId = unitId,
            connectableId = connectableId,
            actuatorId = actuatorId,
            action = action,
            requestId = requestId,
            commChannels = commChannels,
            userDeviceId = userDeviceId
        )
        val reply = observableRetrofitCallFactory.enqueueCall(restApi.postGatewayActuatorRequest(request)).unpackJsonApi()
        // Emits only when the reply carries a non-null message, so loading, failed or empty
        // replies leave it without a value; errors must be read from the second observable.
        val message = MediatorObservableData<String>().apply {
            addSource(reply) { response -> response?.data?.message?.let { value = it } }
        }
        return message to reply
    }

    fun updateGatewayOpenStatus(
        openStatus: String,
        spaceId: String,
        beaconId: String,
        actuationId: String,
        state: String,
        profileId: String,
        actuatorRequestId: String,
        actuatorStatusPayload: String
    ) {
        // Posts to the same gateway endpoint as the open request, with spaceId sent as unit-id.
        observableRetrofitCallFactory.enqueueCall(
            restApi.postGatewayActuatorRequest(
                ActuatorRequest(
                    unitId = spaceId,
                    requestId = actuatorRequestId,
                    status = openStatus,
                    state = state,
                    actuationId = actuationId,
                    beaconId = beaconId,
                    profileId = profileId,
                    statusPayload = actuatorStatusPayload
                )
            )
        )
    }

    fun updateBlueIdOpenStatus(
        openStatus: String,
        unitId: String,
        blueIdState: String,
        actuationId: String,
        channelId: String,
        dateFormatted: String,
        actuatorRequestId: String,
        actuatorStatusPayload: String
    ) {
        // Differs from the gateway update by endpoint, and by sending channel-id and date instead
        // of beacon-id and profile-id.
        observableRetrofitCallFactory.enqueueCall(
            restApi.postBlueIdActuatorRequest(
                ActuatorRequest(
                    unitId = unitId,
                    requestId = actuatorRequestId,
                    status = openStatus,
                    state = blueIdState,
                    actuationId = actuationId,
                    channelId = channelId,
                    date = dateFormatted,
                    statusPayload = actuatorStatusPayload
                )
            )
        )
    }

    fun postBlueIdDeviceDetails(deviceDetails: BlueIdDeviceDetails) {
        observableRetrofitCallFactory.enqueueCall(restApi.postBlueIdDeviceDetails(deviceDetails.id, deviceDetails))
    }

    /** Sent only once this device is registered (it has a device id). */
    fun postStatistics(statistics: Statistics, currentTimeMillis: String) {
        // Without a device id it returns silently before any request is built.
        val deviceId = deviceIdDataSource.getDeviceId() ?: return
        // copy replaces any sentAt the caller set with currentTimeMillis and keeps the other
        // fields.
        observableRetrofitCallFactory.enqueueCall(restApi.postStatistics(deviceId, statistics.copy(sentAt = currentTimeMillis)))
    }

    /** Blocking; throws when the call fails. */
    fun enableBlueIdAdminMode(secureObjectId: String, deviceId: String) {
        // The REST call takes deviceId first, then secureObjectId. It blocks the calling thread,
        // so it must not run on Android's main thread.
        executeOrThrow(restApi.enableBlueIdAdminMode(deviceId, secureObjectId))
    }

    suspend fun disableBlueIdAdminModeSuspend(secureObjectId: String, deviceId: String): Result<Unit> =
        withContext(Dispatchers.IO) {
            try {
                executeOrThrow(restApi.disableBlueIdAdminMode(deviceId, secureObjectId))
                Result.Success(Unit)
            } catch (e: Exception) {
                Result.Error(e)
            }
        }

    private fun executeOrThrow(call: Call<*>) {
        // Synchronous Retrofit execution; a Call can be executed only once, so each caller passes
        // a newly created one.
        val response = call.execute()
        // isSuccessful means an HTTP code in 200..299; a successful body is ignored.
        if (!response.isSuccessful) throw responseErrorHandler.toException(response)
    }
}
