/*
 * Sets up Sentry crash and log reporting for the app. init applies the shared options block, then
 * tags the scope. The before-send hook asks containsIgnoredException whether to drop an event
 * whose throwable is one of three network failures.
 */
package com.dalronor.smartworkspace.app

import android.content.Context

import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.android.timber.SentryTimberIntegration

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object SentryConfiguration {

    private val ignoredExceptions = setOf(
        UnknownHostException::class,
        SocketTimeoutException::class,
        ConnectException::class
    )

    private val sentryAndroidOptions: SentryAndroidOptions.() -> Unit = {
        setEnableUncaughtExceptionHandler(true)
        // Drop events caused by common network failures
        setBeforeSend { event, _ ->
            if (containsIgnoredException(event)) null else event
        }
        addIntegration(SentryTimberIntegration(SentryLevel.WARNING))
        environment = "production"

    }

    fun init(context: Context) {
        SentryAndroid.init(context, sentryAndroidOptions)
        // Runs after SentryAndroid.init, so the tags go on the scope of the SDK started just
        // above.
        Sentry.configureScope {
            it.setTag("app.version", "1.17.10")
            it.setTag("baseUrl", "https://app.example")
            it.setTag("dalronor-sdk.version", "1.12.8")
        }
    }

    internal fun containsIgnoredException(sentryEvent: SentryEvent): Boolean {
        // When the event carries no throwable, the event is kept.
        val throwable = sentryEvent.throwable ?: return false
        // Compares only the exact class of the top-level throwable, so subclasses of these
        // exceptions and exceptions wrapped as causes are still reported.
        return ignoredExceptions.contains(throwable::class)
    }
}
