/*
 * A Timber tree that turns error-level logs carrying a throwable into a crash by wrapping the
 * throwable in a RuntimeException.
 */
package com.dalronor.smartworkspace.app.utils

import com.apollographql.apollo.exception.ApolloException
import timber.log.Timber
import java.net.SocketTimeoutException

class ThrowExceptionTree : Timber.Tree() {
    /**
     * Throws a runtime exception on error logs.
     */
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (t == null) return

        // Both ERROR and ASSERT priorities qualify. Apollo and socket-timeout failures are exempt
        // and do not throw.
        @Suppress("MagicNumber")
        if (priority >= android.util.Log.ERROR &&
            t !is ApolloException &&
            t !is SocketTimeoutException
        ) {
            throw RuntimeException(
                "Early crash to catch errors. Only enabled if(buildConfig.isDebugBuildType()). See ThrowExceptionTree.kt",
                t
            )
        }
    }
}
