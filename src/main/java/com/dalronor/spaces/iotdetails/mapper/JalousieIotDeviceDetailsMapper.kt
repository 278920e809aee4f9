/*
 * Builds the rows for a jalousie. A header comes first. When a POSITION property has both bounds,
 * it gets a seek bar followed by an open/close button row on the same property. Info lines follow
 * for the rest.
 */
package com.dalronor.spaces.iotdetails.mapper

import android.content.res.Resources
import com.dalronor.smartspaces.sdk.model.IotDevice
import com.dalronor.spaces.IotDeviceIcon
import com.dalronor.spaces.IotDeviceIconFactory
import com.dalronor.spaces.PropertyKind
import com.dalronor.spaces.R
import com.dalronor.spaces.findNumericPropertyOfKind
import com.dalronor.spaces.iotdetails.Widget

/** A jalousie: its position on a seek bar, and buttons that open or close it fully. */
class JalousieIotDeviceDetailsMapper(
    private val iconFactory: IotDeviceIconFactory,
    private val resources: Resources,
    private val genericMapper: GenericMapper
) : IotDeviceDetailsMapper {

    override fun getDefaultDrawableId(): Int =
        IotDeviceIcon.Jalousie(IotDeviceIcon.Jalousie.State.HALF, false).drawableRes

    override fun map(iotDevice: IotDevice): List<Widget> {
        val icon = iconFactory.create(iotDevice)
        val remaining = iotDevice.properties.toMutableList()
        val widgets = mutableListOf<Widget>(Widget.Header(-1, iotDevice.name, false, icon.isWarning, icon.drawableRes))

        // If the position has no bounds, neither control is added and the position stays among the
        // info lines.
        remaining.findNumericPropertyOfKind(PropertyKind.POSITION)?.let { position ->
            genericMapper.numericPropertyToSeekBar(R.string.label_iotdevice_position, PropertyKind.POSITION, position)?.let {
                remaining.remove(position)
                widgets.add(it)
                // The button row has the fixed id -2 and uses the seek bar's bounds. Open sends
                // the maximum and Close the minimum, so a range of 0..100 gives the values [100,
                // 0].
                widgets.add(
                    Widget.ButtonRow(
                        id = -2,
                        property = position,
                        labels = listOf(resources.getString(R.string.label_iotdevice_open), resources.getString(R.string.label_iotdevice_close)),
                        values = listOf(it.maxValue, it.minValue),
                        isLoading = false
                    )
                )
            }
        }
        widgets.addAll(genericMapper.map(remaining))
        return widgets
    }
}
