package com.dalronor.spaces.iotdetails.mapper

import androidx.annotation.DrawableRes
import com.dalronor.smartspaces.sdk.model.IotDevice
import com.dalronor.spaces.iotdetails.Widget

/** Turns a device into the rows of its details screen; one implementation a kind of device. */
interface IotDeviceDetailsMapper {
    /** The icon shown before the device is loaded. */
    @DrawableRes
    fun getDefaultDrawableId(): Int

    fun map(iotDevice: IotDevice): List<Widget>
}
