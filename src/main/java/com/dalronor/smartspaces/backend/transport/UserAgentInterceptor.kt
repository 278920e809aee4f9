/*
 * Replaces the User-Agent header of every request with a string built once from the app's package,
 * version name and device build fields.
 */
package com.dalronor.smartspaces.backend.transport

import android.content.Context
import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor private constructor() : Interceptor {

    companion object {
        lateinit var USER_AGENT: String

        /**
         * init must run before any request, because reading the unset lateinit USER_AGENT throws;
         * each call rebuilds the shared string.
         */
        fun init(context: Context): UserAgentInterceptor {
            USER_AGENT =
                context.packageName + "/" + context.packageManager.getPackageInfo(
                    context.packageName,
                    0
                ).versionName +
                    "(AndroidVersion " + Build.VERSION.RELEASE +
                    "; API-" + Build.VERSION.SDK_INT +
                    "; " + Build.MANUFACTURER + "-" + Build.BRAND + "-" + Build.MODEL + ")"
            return UserAgentInterceptor()
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(
            chain.request()
                .newBuilder()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", USER_AGENT)
                .build()
        )
    }
}
