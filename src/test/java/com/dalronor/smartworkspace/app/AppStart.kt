package com.dalronor.smartworkspace.app

import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/**
 * The start command (README): Robolectric, the app's host here, creates the Application from the
 * manifest; this prints what started. Not a test: surefire runs it only when named (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test fun start() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        println("STARTED ${app.javaClass.name} (${app.packageName}); Koin started: ${GlobalContext.getOrNull() != null}")
    }
}
