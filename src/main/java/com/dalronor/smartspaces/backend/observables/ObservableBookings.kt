/*
 * Exposes the logged-in user's bookings as observable data that comes from the myBookings call
 * through the Retrofit call factory. The stream is built once, at construction. refreshMyBookings
 * asks the factory to run that same request again.
 */
package com.dalronor.smartspaces.backend.observables

import com.dalronor.observable.ObservableData
import com.dalronor.response.Response
import com.dalronor.smartspaces.backend.model.BeBooking
import com.dalronor.smartspaces.backend.transport.ObservableRetrofitCallFactory
import com.dalronor.smartspaces.backend.transport.RestApi
import com.dalronor.smartspaces.backend.transport.unpackJsonApi

class ObservableBookings(
    private val observableAuthToken: ObservableAuthToken,
    private val observableRetrofitCallFactory: ObservableRetrofitCallFactory,
    private val restApi: RestApi
) {

    /**
     * Checked for a valid authToken (logged in).
     * If not logged in this will be a null value (not an error)
     */
    val bookings: ObservableData<Response<List<BeBooking>?, Void>> = initBookings()

    private fun initBookings(): ObservableData<Response<List<BeBooking>?, Void>> {
        // The bookings request is enqueued only for a non-null auth token, and the JSON:API
        // response is then unpacked into the booking list.
        return observableAuthToken.switchNotNull {
            observableRetrofitCallFactory.enqueueCall(restApi.myBookings())
                .unpackJsonApi()
        }
    }

    /**
     * Refresh [RestApi.myBookings]
     */
    fun refreshMyBookings() {
        // Uses the same myBookings request as initBookings, so the refresh targets the request
        // behind bookings.
        observableRetrofitCallFactory.refresh(restApi.myBookings())
    }
}
