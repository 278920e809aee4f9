package com.dalronor.smartworkspace.app

import androidx.test.core.app.ApplicationProvider
import com.dalronor.stubs.backend.BackendStub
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
        // the backend replacement (stubs/backend), on a free port; without a token it must answer 401
        val backend = BackendStub.start(0)
        val probe = java.net.URL("${backend.baseUrl()}api/mobile-sdk/v1/users/me").openConnection() as java.net.HttpURLConnection
        println("BACKEND ${backend.baseUrl()} (GraphQL ${backend.baseUrl()}graphql): users/me without token -> ${probe.responseCode}")
    }
}
