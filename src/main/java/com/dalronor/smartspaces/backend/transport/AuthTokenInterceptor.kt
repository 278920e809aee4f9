package com.dalronor.smartspaces.backend.transport

import com.dalronor.smartspaces.backend.observables.ObservableAuthToken
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds "Authorization: Bearer <access token>" while a token is stored; a request that already
 * carries an Authorization header keeps it.
 */
class AuthTokenInterceptor(private val observableAuthToken: ObservableAuthToken) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val token = observableAuthToken.tokenOrNull()?.accessToken
        if (token == null || request.header(AUTHORIZATION) != null) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header(AUTHORIZATION, "Bearer $token").build())
    }

    private companion object {
        const val AUTHORIZATION = "Authorization"
    }
}
