package com.dalronor.smartworkspace.app

import com.dalronor.stubs.trustservice.TrustServiceStub
import com.google.firebase.FirebaseApp
import stubs.firebase.FirebaseInstanceIdStandIn
import tapkey.TapkeyServiceFactory

/**
 * The tests' Application: Robolectric takes a class named Test<the manifest's Application> in the same
 * package in its place. It is the app's own start with the push-token stand-in named among Firebase's
 * registrars first, as Firebase reads them when the app sets up its FirebaseApp. Robolectric creates
 * an Application a test in one process, where Firebase keeps its apps: an earlier test's is let go.
 * The app's SDK is built with the lock SDK's trust service: unless a test points it at its own, at a
 * trust service stand-in shared by the tests.
 */
class TestSmartWorkspaceApp : SmartWorkspaceApp() {
    override fun onCreate() {
        FirebaseApp.getApps(this).forEach { it.delete() }
        FirebaseInstanceIdStandIn.install(this)
        if (System.getProperty(TapkeyServiceFactory.BASE_URL_PROPERTY) == null) {
            System.setProperty(TapkeyServiceFactory.BASE_URL_PROPERTY, trustService.baseUrl())
        }
        super.onCreate()
    }

    private companion object {
        val trustService by lazy { TrustServiceStub.start(0) }
    }
}
