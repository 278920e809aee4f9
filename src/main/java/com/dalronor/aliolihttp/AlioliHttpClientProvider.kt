/*
 * Returns a new OkHttpClient with default settings on each call.
 */
package com.dalronor.aliolihttp

import okhttp3.OkHttpClient

object AlioliHttpClientProvider {
    @Suppress("FunctionOnlyReturningConstant")
    fun createOkHttpClient(): OkHttpClient {
        return OkHttpClient()
    }
}
