/*
 * Exposes the user resource from restApi.user() as an observable response, set up through
 * switchNotNull on the auth token stream and built once when the object is constructed.
 */
package com.dalronor.smartspaces.backend.observables

import com.dalronor.observable.ObservableData
import com.dalronor.response.Response
import com.dalronor.smartspaces.backend.model.User
import com.dalronor.smartspaces.backend.transport.ObservableRetrofitCallFactory
import com.dalronor.smartspaces.backend.transport.RestApi

import jsonapi.ApiResource

class ObservableUserSettings(
    private val observableAuthToken: ObservableAuthToken,
    private val observableRetrofitCallFactory: ObservableRetrofitCallFactory,
    private val restApi: RestApi
) {

    /**
     * The token value t is unused; the lambda only enqueues restApi.user() through the call
     * factory.
     */
    private fun initUserSettingsApiCall(): ObservableData<Response<ApiResource<User>, Void>> =
        observableAuthToken
            .switchNotNull { t -> observableRetrofitCallFactory.enqueueCall(restApi.user()) }

    val userSettings: ObservableData<Response<ApiResource<User>, Void>> = initUserSettingsApiCall()
}
