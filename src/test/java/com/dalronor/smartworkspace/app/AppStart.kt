package com.dalronor.smartworkspace.app

import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import com.dalronor.core.BuildConfiguration
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.activities.main.SingleActivity
import com.dalronor.stubs.backend.BackendStub
import com.dalronor.stubs.trustservice.TrustServiceStub
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.keystore.AndroidKeyStoreStandIn

/**
 * The start command (README): the backend replacement on a free port, the app's base URL pointed at
 * it, then Robolectric, the app's host here, creates the Application from the manifest and launches
 * the launcher activity; this prints the base URL that the app reads from its configuration and what
 * the screen shows. Not a test: surefire runs it only when named (-Dtest=AppStart).
 * -Dsmartworkspace.<setting>=... sets any other setting of res/values/build_configuration.xml.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    companion object {
        private lateinit var trustService: TrustServiceStub

        /** Before Robolectric creates the Application, which reads its settings as it starts. */
        @BeforeClass @JvmStatic fun startStandIns() {
            val backend = BackendStub.start(0)
            System.setProperty(AppBuildConfiguration.PROPERTY_PREFIX + "base_url", backend.baseUrl())
            trustService = TrustServiceStub.start(0)
            System.setProperty("trust.service.url", trustService.baseUrl())
        }
    }

    @Test fun start() {
        val app = ApplicationProvider.getApplicationContext<SmartWorkspaceApp>()
        AndroidKeyStoreStandIn.install()
        println("STARTED ${app.javaClass.name} (${app.packageName}); backend ${GlobalContext.get().get<BuildConfiguration>().baseUrl}, trust service ${trustService.baseUrl()}")
        val controller = Robolectric.buildActivity(SingleActivity::class.java)
        val activity = controller.setup().get()
        val status = GlobalContext.get().get<UserManager>().statusLiveData
        repeat(500) {
            shadowOf(app.mainLooper).idle()
            if (status.value != null && status.value != UserManager.Status.Initializing) return@repeat
            Thread.sleep(10)
        }
        println("SESSION ${status.value}" + (shadowOf(activity).peekNextStartedActivityForResult()?.intent?.component?.let { ": routed to ${it.shortClassName}" } ?: ""))
        println("SCREEN ${activity.javaClass.simpleName}")
        print(activity.window.decorView.requireViewById<View>(android.R.id.content), "  ")
    }

    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val name = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        val tabs = (view as? BottomNavigationView)?.menu?.let { menu -> (0 until menu.size()).joinToString { menu.getItem(it).title.toString() } }
        println("$indent${view.javaClass.simpleName} $name${tabs?.let { " tabs: $it" } ?: ""}")
        if (view is ViewGroup && view !is BottomNavigationView) (0 until view.childCount).forEach { print(view.getChildAt(it), "$indent  ") }
    }
}
