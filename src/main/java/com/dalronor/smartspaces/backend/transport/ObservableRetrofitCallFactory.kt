/*
 * Starts Retrofit calls wrapped in ObservableRetrofitCall objects and lets callers re-run some of
 * them later. enqueueCall asks shouldCache whether the request is a plain GET that the caching
 * interceptor does not serve. If so, it takes the shared wrapper from CallsCache; otherwise it
 * builds a new one. It then executes the wrapper. refresh turns a BackendRefresh value into a
 * RestApi call and uses it only to find and refresh the matching cached wrapper.
 */
package com.dalronor.smartspaces.backend.transport

import com.dalronor.smartspaces.backend.BackendRefresh
import retrofit2.Call

class ObservableRetrofitCallFactory(
    private val restApi: RestApi,
    private val responseErrorHandler: ResponseErrorHandler,
    private val cache: CallsCache
) {

    fun <T> enqueueCall(call: Call<T>): ObservableRetrofitCall<T> {
        val observableCall: ObservableRetrofitCall<T>
        // Any POST or PUT gets a new wrapper each time, so it is never reached by refresh.
        if (shouldCache(call)) {
            observableCall = cache.getOrCreateCachedCall(call).data
        } else {
            observableCall = ObservableRetrofitCall(responseErrorHandler)
        }
        observableCall.execute(call)
        return observableCall
    }

    fun <T> enqueueNoCacheCall(call: Call<T>): ObservableRetrofitCall<T> {
        val observableCall = ObservableRetrofitCall<T>(responseErrorHandler)
        observableCall.execute(call)
        return observableCall
    }

    fun refresh(refresh: BackendRefresh) {
        when (refresh) {
            BackendRefresh.All -> cache.forEach { it.refresh() }
            // The new Call is not executed here. It only serves to look up the cached entry for
            // the same request, and nothing happens if no entry exists.
            BackendRefresh.User -> refresh(restApi.user())
            BackendRefresh.IotUnits -> refresh(restApi.unitsFromNetwork())
            BackendRefresh.MyBookings -> refresh(restApi.myBookings())
            else -> { }
        }
    }

    fun refresh(call: Call<*>) {
        cache.getCachedCall(call)?.refresh()
    }

    companion object {
        // Only GET requests that aren't served by the caching interceptor are kept in the calls cache
        private fun shouldCache(call: Call<*>): Boolean {
            val request = call.request()
            return !(!request.method.equals("get", ignoreCase = true) ||
                    FunkyCachingInterceptor.isCacheRequest(request))
        }
    }
}
