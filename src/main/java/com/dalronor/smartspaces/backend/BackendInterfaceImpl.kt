/*
 * Implements BackendInterface by delegation: shared state comes from the observable holders,
 * booking and password calls go straight to RestApi, and actuator status, device details and
 * statistics are handed to MessagesFactory. Booking calls are wrapped by
 * ObservableRetrofitCallFactory.enqueueCall. Creates and early ends also pass through
 * alsoRefreshMyBookings, so a successful reply triggers ObservableBookings.refreshMyBookings
 * before it is forwarded. Teardown is split in two: preDestroy drops the stored initialization key
 * and the calls cache, and destroy empties the OkHttp cache.
 */
package com.dalronor.smartspaces.backend

import android.content.SharedPreferences
import com.dalronor.observable.ObservableData
import com.dalronor.observable.MediatorObservableData
import com.dalronor.response.Response
import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.model.ActuatorRequest
import com.dalronor.smartspaces.backend.model.BeBooking
import com.dalronor.smartspaces.backend.model.BeBookingInCluster
import com.dalronor.smartspaces.backend.model.BlueIdDeviceDetails
import com.dalronor.smartspaces.backend.model.ChangeUserPassword
import com.dalronor.smartspaces.backend.model.Statistics
import com.dalronor.smartspaces.backend.model.User
import com.dalronor.smartspaces.backend.model.units.BeUnit
import com.dalronor.smartspaces.backend.observables.ObservableBackendStatus
import com.dalronor.smartspaces.backend.observables.ObservableBookings
import com.dalronor.smartspaces.backend.observables.ObservableUnits
import com.dalronor.smartspaces.backend.observables.ObservableUser
import com.dalronor.smartspaces.backend.transport.CallsCache
import com.dalronor.smartspaces.backend.transport.ObservableRetrofitCallFactory
import com.dalronor.smartspaces.backend.transport.RestApi
import com.dalronor.smartspaces.backend.transport.unpackJsonApi
import okhttp3.OkHttpClient
import org.threeten.bp.LocalDate

/**
 * The backend entry point over the REST observables; the opening messages go through
 * MessagesFactory.
 */
class BackendInterfaceImpl(
    private val restApi: RestApi,
    private val observableRetrofitCallFactory: ObservableRetrofitCallFactory,
    private val callsCache: CallsCache,
    private val observableBackendStatus: ObservableBackendStatus,
    private val observableUser: ObservableUser,
    private val observableUnits: ObservableUnits,
    private val observableBookings: ObservableBookings,
    private val messagesFactory: MessagesFactory,
    private val sharedPreferences: SharedPreferences,
    private val okHttpClient: OkHttpClient
) : BackendInterface {

    override fun getStatus(): ObservableData<BackendStatus> = observableBackendStatus.data

    override fun getUser(): ObservableData<Response<User, Void>> = observableUser.getUser()

    /**
     * Suspends instead of returning an observable; mapToUnit turns the REST result into
     * Result<Unit>, so callers learn only success or failure.
     */
    override suspend fun changePassword(currentPassword: String, newPassword: String): Result<Unit> =
        restApi.changePassword(ChangeUserPassword(currentPassword, newPassword)).mapToUnit()

    override fun getUnits(): ObservableData<Response<List<BeUnit>, Void>> = observableUnits.getUnits()

    override fun getMyBookings(): ObservableData<Response<List<BeBooking>?, Void>> = observableBookings.bookings

    /**
     * id, unitName and state of the BeBooking stay at their null defaults; startsAt and endsAt are
     * sent as the given strings and are not parsed here.
     */
    override fun createBooking(unitId: String, actuatorId: String, actuatorType: String, startsAt: String, endsAt: String) =
        observableRetrofitCallFactory.enqueueCall(
            restApi.createBooking(BeBooking(unitId = unitId, actuatorId = actuatorId, actuatorType = actuatorType, startsAt = startsAt, endsAt = endsAt))
        ).unpackJsonApi().alsoRefreshMyBookings()

    /**
     * Same refresh chain as createBooking, but the body names only a unit or cluster and a start
     * time.
     */
    override fun createBookingInCluster(unitOrClusterId: String, startsAt: String) =
        observableRetrofitCallFactory.enqueueCall(restApi.createBookingInCluster(BeBookingInCluster(unitOrClusterId, startsAt)))
            .unpackJsonApi().alsoRefreshMyBookings()

    /**
     * LocalDate.toString gives ISO-8601 year-month-day text; these reads do not change my
     * bookings, so no refresh is chained.
     */
    override fun getBookings(from: LocalDate, to: LocalDate, unitId: String) =
        observableRetrofitCallFactory.enqueueCall(restApi.getBookingsForUnit(from.toString(), to.toString(), unitId)).unpackJsonApi()

    override fun getAllBookings(from: LocalDate, to: LocalDate) =
        observableRetrofitCallFactory.enqueueCall(restApi.getAllBookings(from.toString(), to.toString())).unpackJsonApi()

    override fun endBookingNow(id: String): ObservableData<Response<Void?, Void>> {
        val ended = observableRetrofitCallFactory.enqueueCall(restApi.endBookingNow(id)).alsoRefreshMyBookings()
        // Refreshes my bookings on success like the creates, then copies only status and exception
        // into a new Response, so observers get both payload fields as null.
        return MediatorObservableData<Response<Void?, Void>>().apply {
            addSource(ended) { response -> if (response != null) value = Response(response.status, null, null, response.exception) }
        }
    }

    /** My bookings change with each booking that is made or ended: they are read again then. */
    private fun <T> ObservableData<Response<T, Void>>.alsoRefreshMyBookings(): ObservableData<Response<T, Void>> {
        // Captured because inside apply, this refers to the new mediator, not to the source
        // observable.
        val source = this
        return MediatorObservableData<Response<T, Void>>().apply {
            // The refresh runs before the value is forwarded, and again on every SUCCESS emission;
            // null emissions are dropped, not forwarded.
            addSource(source) { response ->
                if (response?.status == Response.Status.SUCCESS) observableBookings.refreshMyBookings()
                if (response != null) value = response
            }
        }
    }

    override fun postBlueIdDeviceDetails(deviceDetails: BlueIdDeviceDetails) =
        messagesFactory.postBlueIdDeviceDetails(deviceDetails)

    override fun updateBlueIdOpenStatus(openStatus: String, unitId: String, blueIdState: String, actuationId: String, channelId: String, dateFormatted: String, actuatorRequestId: String, actuatorStatusPayload: String) =
        messagesFactory.updateBlueIdOpenStatus(openStatus, unitId, blueIdState, actuationId, channelId, dateFormatted, actuatorRequestId, actuatorStatusPayload)

    override fun generateOpenDalronorGatewayMessage(unitId: String, connectableId: String, actuatorId: String, action: String, requestId: String, commChannels: List<String>, userDeviceId: String): Pair<ObservableData<String>, ObservableData<Response<ActuatorRequest, Void>>> =
        messagesFactory.generateOpenDalronorGatewayMessage(unitId, connectableId, actuatorId, action, requestId, commChannels, userDeviceId)

    override fun updateGatewayOpenStatus(openStatus: String, spaceId: String, beaconId: String, actuationId: String, state: String, profileId: String, actuatorRequestId: String, actuatorStatusPayload: String) =
        messagesFactory.updateGatewayOpenStatus(openStatus, spaceId, beaconId, actuationId, state, profileId, actuatorRequestId, actuatorStatusPayload)

    override fun postStatistics(statistics: Statistics, currentTimeMillis: String) =
        messagesFactory.postStatistics(statistics, currentTimeMillis)

    /**
     * Delegates unchanged; what each BackendRefresh case reloads is decided in the call factory.
     */
    override fun refresh(refresh: BackendRefresh) = observableRetrofitCallFactory.refresh(refresh)

    /** Logout: the next start is not a logged-in one, and no call of this session is kept. */
    override fun preDestroy() {
        // SharedPreferences.apply removes the key in memory at once and writes to disk
        // asynchronously.
        sharedPreferences.edit().remove(IS_INITIALIZED).apply()
        callsCache.clear()
    }

    /** The HTTP cache (the last user's units) goes too. */
    override fun destroy() {
        // cache is null when the OkHttpClient was built without one; ?. then skips eviction.
        okHttpClient.cache?.evictAll()
    }

    private companion object {
        /**
         * Preferences key deleted by preDestroy; nothing in this class writes it.
         */
        const val IS_INITIALIZED = "is_initialized"
    }
}
