/*
 * Reads the SDK's iotDevicesController property and returns it as the IotDeviceController binding.
 * The SDK itself comes from the Koin scope.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.smartspaces.sdk.IotDeviceController
import com.dalronor.smartspaces.sdk.SmartSpacesSdk
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object IotDeviceControllerDefinition : Function2<Scope, ParametersHolder, IotDeviceController> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): IotDeviceController =
        scope.get<SmartSpacesSdk>().iotDevicesController
}
