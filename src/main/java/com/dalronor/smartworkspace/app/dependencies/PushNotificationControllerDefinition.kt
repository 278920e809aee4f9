/*
 * Returns the push notification controller that the SmartSpacesSdk in the Koin scope exposes. The
 * type comes from the push package, not from the SDK package.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.push.PushNotificationController
import com.dalronor.smartspaces.sdk.SmartSpacesSdk
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PushNotificationControllerDefinition : Function2<Scope, ParametersHolder, PushNotificationController> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): PushNotificationController {
        return scope.get<SmartSpacesSdk>().pushNotificationController
    }
}
