/*
 * Checks under Robolectric that the manifest's Application is the app's own class and that it
 * starts Koin. It also checks that the shared library providers resolve from that Koin. Koin is
 * stopped after each test, so the next test's Application can start it anew.
 */
package com.dalronor.smartworkspace.app

import androidx.test.core.app.ApplicationProvider
import com.dalronor.core.animation.AnimationRepository
import com.dalronor.core.provider.ConnectivityProvider
import com.dalronor.util.provider.HandlerProvider
import com.dalronor.util.provider.SharedPreferenceProvider
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmartWorkspaceAppTest {
    @Test fun applicationFromTheManifestStartsKoin() {
        // Robolectric puts TestSmartWorkspaceApp, a subclass, in the manifest Application's place,
        // so this is an is-check and not an exact class match.
        assertTrue(ApplicationProvider.getApplicationContext<android.app.Application>() is SmartWorkspaceApp)
        assertTrue(GlobalContext.getOrNull() != null)
    }

    /**
     * Runs after each test, so the global Koin context is not still set when Robolectric creates
     * the next test's Application.
     */
    @After fun stop() = stopKoin()

    /**
     * Each get fails the test if its definition or one of its dependencies is missing. Two of the
     * results are also used once to show they work.
     */
    @Test fun theSharedLibrariesResolveFromKoin() {
        val koin = GlobalContext.get()
        koin.get<SharedPreferenceProvider>()
        koin.get<HandlerProvider>().createHandler()
        koin.get<ConnectivityProvider>()
        koin.get<AnimationRepository>().removeAnimations()
    }
}
