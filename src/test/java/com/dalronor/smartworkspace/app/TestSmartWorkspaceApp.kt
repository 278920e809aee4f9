package com.dalronor.smartworkspace.app

import com.google.firebase.FirebaseApp
import stubs.firebase.FirebaseInstanceIdStandIn

/**
 * The tests' Application: Robolectric takes a class named Test<the manifest's Application> in the same
 * package in its place. It is the app's own start with the push-token stand-in named among Firebase's
 * registrars first, as Firebase reads them when the app sets up its FirebaseApp. Robolectric creates
 * an Application a test in one process, where Firebase keeps its apps: an earlier test's is let go.
 */
class TestSmartWorkspaceApp : SmartWorkspaceApp() {
    override fun onCreate() {
        FirebaseApp.getApps(this).forEach { it.delete() }
        FirebaseInstanceIdStandIn.install(this)
        super.onCreate()
    }
}
