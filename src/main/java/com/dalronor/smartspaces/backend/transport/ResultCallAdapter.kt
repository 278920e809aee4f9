/*
 * Turns each Retrofit call into a ResultCall; type is the inner T that the converter parses the
 * body into.
 */
package com.dalronor.smartspaces.backend.transport

import com.dalronor.response.Result
import retrofit2.Call
import retrofit2.CallAdapter
import java.lang.reflect.Type

class ResultCallAdapter<S>(private val type: Type) : CallAdapter<S, Call<Result<S>>> {
    override fun responseType(): Type = type

    override fun adapt(call: Call<S>): Call<Result<S>> = ResultCall(call)
}
