/*
 * Builds the widget list for a lamp's detail screen: a header with the device name and icon, then
 * a power switch and an intensity seek bar when both a matching property exists and the generic
 * mapper can build a widget from it, then every other property mapped by the generic mapper.
 * Properties turned into the switch or seek bar are removed from a working copy so they are not
 * mapped a second time.
 */
package com.dalronor.spaces.iotdetails.mapper

import com.dalronor.smartspaces.sdk.model.IotDevice
import com.dalronor.smartspaces.sdk.model.Property
import com.dalronor.spaces.IotDeviceIcon
import com.dalronor.spaces.IotDeviceIconFactory
import com.dalronor.spaces.PropertyKind
import com.dalronor.spaces.R
import com.dalronor.spaces.findBinaryPropertyOfKind
import com.dalronor.spaces.findNumericPropertyOfKind
import com.dalronor.spaces.iotdetails.Widget

class LampIotDeviceDetailsMapper(
    private val iotDeviceIconFactory: IotDeviceIconFactory,
    private val genericMapper: GenericMapper
) : IotDeviceDetailsMapper {

    override fun getDefaultDrawableId(): Int {
        // Always the lamp icon in its OFF state, independent of any device.
        return IotDeviceIcon.Lamp(IotDeviceIcon.Lamp.State.OFF, false).drawableRes
    }

    override fun map(iotDevice: IotDevice): List<Widget> {
        val iconSet = iotDeviceIconFactory.create(iotDevice)
        // A separate mutable list, so claimed properties can be removed without changing the
        // device's own property list.
        val remaining = iotDevice.properties.toMutableList()

        val headers = mutableListOf<Widget>()
        // The header is always the first widget, with -1 as its id.
        headers.add(Widget.Header(-1, iotDevice.name, false, false, iconSet.drawableRes))

        remaining.findBinaryPropertyOfKind(PropertyKind.POWER)?.let { toggleProperty ->
            genericMapper.binaryPropertyToSwitch(R.string.label_iotdevice_status, iconSet.stringRes, toggleProperty)?.let {
                remaining.remove(toggleProperty)
                headers.add(it)
            }
        }

        remaining.findNumericPropertyOfKind(PropertyKind.INTENSITY)?.let { seekbarProperty ->
            genericMapper.numericPropertyToSeekBar(R.string.label_iotdevice_intensity, PropertyKind.INTENSITY, seekbarProperty)?.let {
                remaining.remove(seekbarProperty)
                headers.add(it)
            }
        }

        // Gets whatever is left, in its original order, after the switch and seek bar.
        headers.addAll(genericMapper.map(remaining))
        return headers
    }
}
