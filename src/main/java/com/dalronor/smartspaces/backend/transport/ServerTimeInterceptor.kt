package com.dalronor.smartspaces.backend.transport

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Network interceptor: [difference] is how far, in milliseconds and either way, the device clock is
 * off the Date header of the last server reply.
 */
class ServerTimeInterceptor(private val clock: () -> Long = System::currentTimeMillis) : Interceptor {

    @Volatile
    var difference: Long = 0
        private set

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        response.headers.getDate("Date")?.let { difference = kotlin.math.abs(clock() - it.time) }
        return response
    }
}
