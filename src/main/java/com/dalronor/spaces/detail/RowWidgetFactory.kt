/*
 * Builds one device row of the space detail list from a device and its loading flag, taking the
 * status text, icon, kind and quick action from the injected factories.
 */
package com.dalronor.spaces.detail

import android.content.res.Resources
import com.dalronor.smartspaces.sdk.model.IotDevice
import com.dalronor.spaces.IotDeviceIconFactory
import com.dalronor.spaces.IotDeviceIdentifier
import com.dalronor.spaces.R

class RowWidgetFactory(
    private val quickActionFactory: QuickActionFactory,
    private val statusFactory: StatusFactory,
    private val iconFactory: IotDeviceIconFactory,
    private val resources: Resources
) {
    fun create(iotDevice: IotDevice, isLoading: Boolean): SpaceDetailWidget.Row {
        // Built once and used twice, as the shown status and inside the content description, so
        // both always read the same.
        val status = statusFactory.create(iotDevice)
        return SpaceDetailWidget.Row(
            id = iotDevice.id,
            name = iotDevice.name,
            status = status,
            icon = iconFactory.create(iotDevice).drawableRes,
            identifier = IotDeviceIdentifier.of(iotDevice),
            quickAction = quickActionFactory.create(iotDevice),
            isLoading = isLoading,
            contentDescription = resources.getString(R.string.space_device_description, iotDevice.name, status)
        )
    }
}
