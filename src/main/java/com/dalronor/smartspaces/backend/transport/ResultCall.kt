/*
 * Wraps a Retrofit Call so that every outcome reaches the callback through onResponse, as a
 * successful Response holding a Result. A network failure becomes Result.Error carrying the
 * throwable. A non-2xx status becomes an error with the code, and a 2xx with a null body becomes
 * an error as well. Only enqueue works. The other members pass straight through to the wrapped
 * call.
 */
package com.dalronor.smartspaces.backend.transport

import com.dalronor.response.Result
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import javax.net.ssl.SSLPeerUnverifiedException
import timber.log.Timber

class ResultCall<S>(private val call: Call<S>) : Call<Result<S>> {
    override fun cancel() = call.cancel()

    override fun enqueue(callback: Callback<Result<S>>) =
            call.enqueue(object : Callback<S> {
                override fun onFailure(call: Call<S>, throwable: Throwable) {
                    // SSL peer verification failures are logged too, but are still returned as
                    // Result.Error like any other failure.
                    if (throwable is SSLPeerUnverifiedException) {
                        Timber.e(throwable)
                    }

                    // Wrapping even failures in Response.success keeps Retrofit's suspend handling
                    // from throwing, so the caller always receives a Result.
                    callback.onResponse(this@ResultCall, Response.success(Result.Error(throwable)))
                }

                override fun onResponse(call: Call<S>, response: Response<S>) {
                    val result = if (response.isSuccessful) {
                        // A 204 response, for example, has a null body and so yields
                        // Result.Error("body is null").
                        response.body()?.let { Result.Success(it) } ?: Result.Error("body is null")
                    } else {
                        Result.Error("http error code: ${response.code()}")
                    }
                    callback.onResponse(this@ResultCall, Response.success(result))
                }
            })

    override fun execute(): Response<Result<S>> = throw UnsupportedOperationException("ResultCall doesn't support execute")

    override fun isCanceled(): Boolean = call.isCanceled()

    override fun isExecuted(): Boolean = call.isExecuted()

    override fun request(): Request = call.request()

    override fun timeout(): Timeout = call.timeout()

    /**
     * Cloning wraps a clone of the inner call, so the copy can be enqueued again on its own.
     */
    override fun clone(): Call<Result<S>> = ResultCall<S>(call.clone())
}
