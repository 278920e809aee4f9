/*
 * LiveData transformations over Response streams, either rewriting each response's data or
 * emitting data only from successes.
 */
package com.dalronor.response.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.dalronor.response.Response

fun <I : Any, O, P : Any> LiveData<Response<I, P>>.map(mapper: (I?) -> O): LiveData<Response<O, P>?> =
    map { response: Response<I, P>? ->
        if (response == null) {
            null
        } else {
            Response(response.status, mapper(response.data), response.progress, response.exception)
        }
    }


fun <T : Any, P : Any> LiveData<Response<T, P>>.onSuccessNullable(): LiveData<T?> =
    map { response: Response<T, P>? ->
        if (response?.status == Response.Status.SUCCESS) {
            response.data
        } else {
            null
        }
    }
