/*
 * Exposes push registration through a holder that may be empty. It uses the nullable base, so no
 * controller is needed at construction. Calls fail with a descriptive error until a controller is
 * held, and swap(koin) installs one only when Koin can provide it.
 */
package com.dalronor.smartspaces.sdk.internal.decorator

import com.dalronor.push.PushNotificationController
import org.koin.core.Koin

internal class PushNotificationControllerDecorator(first: PushNotificationController?) :
    NullableAbstractDecorator<PushNotificationController>(first), PushNotificationController {

    /**
     * error() throws IllegalStateException when no controller is held. Example: with a null first
     * and no later swap, every registration attempt throws.
     */
    override suspend fun registerFirebaseDeviceToken(token: String) =
        (instance()
            ?: error(
                "Functions in PushNotificationController " +
                    "are not available. Please add the plugin dependency:" +
                    " 'com.dalronor.smartspaces:push:1.12.8' to your " +
                    "classpath and initialize the plugin in the SDK Builder: " +
                    "SmartSpacesSdk.Builder.withPluginInitializer(PushPluginInitializer())"
            )).registerFirebaseDeviceToken(token)

    /**
     * getOrNull yields null when Koin has no binding. The return inside let then exits swap, so
     * the previously held controller, possibly null, stays in place.
     */
    override fun swap(koin: Koin) {
        (
            koin.getOrNull<PushNotificationController>()
            ).let { instance ->
            swap(instance ?: return)
        }
    }

    companion object
}
