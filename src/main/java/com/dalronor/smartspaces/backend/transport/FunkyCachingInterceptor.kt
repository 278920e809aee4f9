package com.dalronor.smartspaces.backend.transport

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Request

/**
 * The app's own cache switch, the request header x-sw-app-cache-network: x-sw-app-force-cache
 * answers from the HTTP cache only, x-sw-app-force-network from the server only. [application]
 * turns the header into the Cache-Control that OkHttp's cache follows; [network] lets the reply of
 * such a request be stored whatever the server says about caching, so the next force-cache read
 * finds it.
 */
class FunkyCachingInterceptor {

    val application = Interceptor { chain ->
        val request = chain.request()
        val cacheControl = when (request.header(HEADER)) {
            FORCE_CACHE -> CacheControl.FORCE_CACHE
            FORCE_NETWORK -> CacheControl.FORCE_NETWORK
            else -> null
        }
        if (cacheControl == null) {
            chain.proceed(request)
        } else {
            chain.proceed(request.newBuilder().cacheControl(cacheControl).build())
        }
    }

    val network = Interceptor { chain ->
        val request = chain.request()
        val response = chain.proceed(request.newBuilder().removeHeader(HEADER).build())
        if (request.header(HEADER) == null || !response.isSuccessful) {
            response
        } else {
            response.newBuilder().removeHeader("Pragma").header("Cache-Control", "private, max-age=0").build()
        }
    }

    companion object {
        const val HEADER = "x-sw-app-cache-network"
        const val FORCE_CACHE = "x-sw-app-force-cache"
        const val FORCE_NETWORK = "x-sw-app-force-network"

        fun isCacheRequest(request: Request): Boolean = request.header(HEADER) == FORCE_CACHE
    }
}
