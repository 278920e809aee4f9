/*
 * STAND-IN (stubs/): the push-token service, which can't be had here. The served Firebase
 * libraries run (the app sets up the default FirebaseApp from res/values/firebase.xml,
 * FirebaseMessaging comes from its component registrar); only the token issuance, which needs
 * Google Play services and Google's servers, is stood in: this is the instance-id component
 * (firebase-iid-interop's FirebaseInstanceIdInternal) that FirebaseMessaging.getToken()/deleteToken()
 * delegate to when one is registered. It makes a token on this machine, keeps it until it is deleted,
 * and then makes a new one. The tests' Application (TestSmartWorkspaceApp) calls install(context)
 * before the app's start (stubs/firebase is a test source root).
 */
package stubs.firebase

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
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
         * Names the stand-in's registrar in the meta-data of Firebase's discovery service, as a
         * library's manifest would: a FirebaseApp set up afterwards has a stand-in of its own among
         * its components.
         */
        fun install(context: Context) {
            val packageManager = context.packageManager
            val service = packageManager.getServiceInfo(
                ComponentName(context, ComponentDiscoveryService::class.java), PackageManager.GET_META_DATA
            )
            service.metaData.putString(
                "com.google.firebase.components:" + Registrar::class.java.name,
                "com.google.firebase.components.ComponentRegistrar"
            )
            shadowOf(packageManager).addOrUpdateService(service)
        }
    }
}
