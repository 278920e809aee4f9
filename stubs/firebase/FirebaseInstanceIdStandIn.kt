/*
 * STAND-IN (stubs/): the push-token service, which can't be had here. The served Firebase
 * libraries run (FirebaseApp with plain options, FirebaseMessaging from its component registrar);
 * only the token issuance, which needs Google Play services and Google's servers, is stood in:
 * this is the instance-id component (firebase-iid-interop's FirebaseInstanceIdInternal) that
 * FirebaseMessaging.getToken()/deleteToken() delegate to when one is registered. It makes a token on
 * this machine, keeps it until it is deleted, and then makes a new one.
 * Tests call FirebaseInstanceIdStandIn.install(context) (stubs/firebase is a test source root).
 */
package stubs.firebase

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentDiscoveryService
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseInstanceIdStandIn : FirebaseInstanceIdInternal {

    private val id = UUID.randomUUID().toString()
    private var token: String? = null
    private val listeners = CopyOnWriteArrayList<FirebaseInstanceIdInternal.NewTokenListener>()

    override fun getId(): String = id

    override fun getToken(): String {
        val (current, made) = synchronized(this) {
            token?.let { it to false } ?: ("local-" + UUID.randomUUID()).also { token = it }.let { it to true }
        }
        if (made) listeners.forEach { it.onNewToken(current) }
        return current
    }

    override fun getTokenTask(): Task<String> = Tasks.forResult(getToken())

    @Synchronized
    override fun deleteToken(senderId: String, scope: String) {
        token = null
    }

    override fun addNewTokenListener(listener: FirebaseInstanceIdInternal.NewTokenListener) {
        listeners += listener
    }

    /** Registers the stand-in as a Firebase component (named in the manifest's discovery service). */
    class Registrar : ComponentRegistrar {
        override fun getComponents(): List<Component<*>> = listOf(
            Component.builder(FirebaseInstanceIdInternal::class.java).factory { FirebaseInstanceIdStandIn() }.build()
        )
    }

    companion object {
        /**
         * The default FirebaseApp as google-services would configure it (plain options, no project
         * here), with this stand-in among its components; an app left by an earlier test is deleted.
         */
        fun install(context: Context) {
            FirebaseApp.getApps(context).forEach { it.delete() }
            val packageManager = context.packageManager
            val service = packageManager.getServiceInfo(
                ComponentName(context, ComponentDiscoveryService::class.java), PackageManager.GET_META_DATA
            )
            service.metaData.putString(
                "com.google.firebase.components:" + Registrar::class.java.name,
                "com.google.firebase.components.ComponentRegistrar"
            )
            shadowOf(packageManager).addOrUpdateService(service)
            FirebaseApp.initializeApp(
                context,
                FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId("local").setApiKey("local").build()
            )
        }
    }
}
