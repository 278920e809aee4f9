/*
 * Forwards IoT device commands and queries to the currently held IotDeviceController. swap(koin)
 * installs Koin's current binding, and any call made afterwards resolves it through instance().
 */
package com.dalronor.smartspaces.sdk.internal.decorator

import com.dalronor.smartspaces.sdk.IotDeviceController
import com.dalronor.smartspaces.sdk.IotDeviceFilter
import com.dalronor.smartspaces.sdk.PropertyFilter
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.model.StateChangeRequest
import org.koin.core.Koin

internal class IotDeviceControllerDecorator(first: IotDeviceController) :
    AbstractDecorator<IotDeviceController>(first), IotDeviceController {

    /**
     * The controller is looked up when execute is invoked, so a request in flight during a swap
     * completes on the previous controller.
     */
    override suspend fun execute(stateChangeRequest: StateChangeRequest) = instance().execute(stateChangeRequest)

    /**
     * Unlike the booking LiveData methods, the result is not wrapped with nullValueOnSwap. It
     * stays tied to the controller held at call time even after a swap.
     */
    override fun getIotDevices(
        sorting: Sorting,
        iotDeviceFilter: IotDeviceFilter?,
        propertyFilter: PropertyFilter?,
        updateIntervalMillis: Long
    ) =
        instance().getIotDevices(sorting, iotDeviceFilter, propertyFilter, updateIntervalMillis)

    override fun swap(koin: Koin) {
        swap(koin.get<IotDeviceController>())
    }
}
