/*
 * Builds the push plugin's Koin module, where FirebaseMessaging and the shared Json are
 * singletons. The controller and use case are created anew on each lookup, and each pulls its
 * dependency through get().
 */
package com.dalronor.push

import org.koin.dsl.module
import com.google.firebase.messaging.FirebaseMessaging
import com.dalronor.plugin.internal.PluginInitializer
import com.dalronor.push.firebase.RegisterFirebaseDeviceTokenUseCase
import com.dalronor.push.firebase.RegisterFirebaseDeviceTokenUseCaseImpl
import com.dalronor.push.internal.PushNotificationControllerImpl
import kotlinx.serialization.json.Json

class PushPluginInitializer: PluginInitializer {

    internal companion object {

        /**
         * Tolerates unknown keys and lenient syntax, so extra fields in incoming JSON don't fail
         * decoding.
         */
        internal val json = Json {
            ignoreUnknownKeys = true
            isLenient = true
        }
    }

    override fun koin() = module {
        single { FirebaseMessaging.getInstance() }
        factory<PushNotificationController> { PushNotificationControllerImpl(get()) }
        factory<RegisterFirebaseDeviceTokenUseCase> { RegisterFirebaseDeviceTokenUseCaseImpl(get()) }

        single<Json> { json }
    }
}
