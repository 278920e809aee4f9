/*
 * Exposes the unit list as a single observable built when the object is constructed. Under the
 * auth token's switchNotNull, a cache request and a network request are combined by CachedData and
 * unpacked from the JSON:API envelope.
 */
package com.dalronor.smartspaces.backend.observables

import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.response.Response
import com.dalronor.smartspaces.backend.model.units.BeUnit
import com.dalronor.smartspaces.backend.onSuccess
import com.dalronor.smartspaces.backend.transport.ObservableRetrofitCallFactory
import com.dalronor.smartspaces.backend.transport.RestApi
import com.dalronor.smartspaces.backend.transport.unpackJsonApi

class ObservableUnits(
    private val observableAuthToken: ObservableAuthToken,
    private val observableRetrofitCallFactory: ObservableRetrofitCallFactory,
    private val cancellation: Cancellation,
    private val restApi: RestApi
) {

    private fun initUnits(): ObservableData<Response<List<BeUnit>, Void>> = observableAuthToken.switchNotNull {
        // The cache source uses enqueueNoCacheCall and is filtered through onSuccess, while the
        // network source below is passed as is.
        val unitsCache = observableRetrofitCallFactory.enqueueNoCacheCall(restApi.unitsFromCache())
            .onSuccess()
        val unitsNetwork = observableRetrofitCallFactory.enqueueCall(restApi.unitsFromNetwork())
        CachedData(unitsCache, unitsNetwork, cancellation)
            .unpackJsonApi()
    }

    /**
     * This property is declared after the constructor properties, so initUnits can read them, and
     * every getUnits call returns this same instance.
     */
    private val units: ObservableData<Response<List<BeUnit>, Void>> = initUnits()

    fun getUnits() = units
}
