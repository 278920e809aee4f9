package com.dalronor.smartspaces.backend.transport

import com.dalronor.observable.MutableObservableData
import com.dalronor.response.Response
import retrofit2.Call
import retrofit2.Callback

/**
 * The state of one REST call as observable data: executing (with the last data), then success with
 * the body or fail. [refresh] runs the last call again.
 */
class ObservableRetrofitCall<T>(
    private val responseErrorHandler: ResponseErrorHandler
) : MutableObservableData<Response<T, Void>>() {

    private var lastCall: Call<T>? = null

    fun execute(call: Call<T>) {
        lastCall = call
        value = Response.executing(data = value?.data)
        val toRun = if (call.isExecuted) call.clone() else call
        toRun.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: retrofit2.Response<T>) {
                value = if (response.isSuccessful) {
                    @Suppress("UNCHECKED_CAST")
                    Response.success(response.body() as T)
                } else {
                    Response.fail(responseErrorHandler.toException(response))
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                value = Response.fail(t)
            }
        })
    }

    fun refresh() {
        lastCall?.let { execute(it.clone()) }
    }
}
