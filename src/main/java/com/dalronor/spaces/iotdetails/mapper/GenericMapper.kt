/*
 * Creates the shared widgets, with their labels taken from resources. A switch's id is looked up
 * in the UniqueIdMap under "switch:" plus the property identifier. A seek bar's id is looked up
 * under "seekbar:" plus the kind name, so two seek bars of one kind use the same key. Numeric info
 * values show whole numbers without a fraction, so 3.0 shows as "3".
 */
package com.dalronor.spaces.iotdetails.mapper

import android.content.res.Resources
import androidx.annotation.StringRes
import com.dalronor.core.UniqueIdMap
import com.dalronor.smartspaces.sdk.model.Property
import com.dalronor.spaces.PropertyKind
import com.dalronor.spaces.R
import com.dalronor.spaces.iotdetails.Widget
import kotlin.math.roundToLong

/**
 * The widgets the device mappers share: a switch for a binary property, a seek bar for a numeric
 * one, and info lines for the properties no control claims.
 */
class GenericMapper(
    private val resources: Resources,
    private val uniqueIdMap: UniqueIdMap
) {

    fun binaryPropertyToSwitch(@StringRes titleRes: Int, @StringRes subtitleRes: Int, property: Property.Binary): Widget.Switch? =
        Widget.Switch(
            id = uniqueIdMap.get("switch:" + property.identifier),
            property = property,
            title = resources.getString(titleRes),
            state = property.value,
            isLoading = false,
            subtitle = resources.getString(subtitleRes)
        )

    fun numericPropertyToSeekBar(@StringRes titleRes: Int, kind: PropertyKind, property: Property.Numeric): Widget.SeekBar? {
        // A numeric property without both bounds gives no seek bar, and the caller then leaves it
        // for the info lines.
        val min = property.minValue ?: return null
        val max = property.maxValue ?: return null
        // The shown value is clamped into the bounds: 30 with a range of 16..28 shows as 28.
        return Widget.SeekBar(
            id = uniqueIdMap.get("seekbar:" + kind.name),
            property = property,
            title = resources.getString(titleRes),
            value = property.value.coerceIn(min, max),
            minValue = min,
            maxValue = max,
            isLoading = false
        )
    }

    /** Info lines: the property's name and its value. */
    fun map(properties: List<Property>): List<Widget> = properties.map { property ->
        val value = when (property) {
            is Property.Binary -> resources.getString(if (property.value) R.string.iot_state_on else R.string.iot_state_off)
            is Property.Numeric -> property.value.let { if (it == it.roundToLong().toDouble()) it.roundToLong().toString() else it.toString() }
        }
        // A property without a name is labelled by its identifier.
        Widget.Info(property.name ?: property.identifier, value)
    }
}
