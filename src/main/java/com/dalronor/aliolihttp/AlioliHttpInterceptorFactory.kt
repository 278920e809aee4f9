/*
 * Builds an AlioliHttpInterceptor from a Context and returns it as an OkHttp Interceptor.
 */
package com.dalronor.aliolihttp

import android.content.Context
import okhttp3.Interceptor

object AlioliHttpInterceptorFactory {
    fun create(context: Context): Interceptor {
        return AlioliHttpInterceptor(context)
    }
}
