package com.dalronor.spaces.iotdetails

import androidx.annotation.DrawableRes
import com.dalronor.smartspaces.sdk.model.Property

/** A row of the device details screen. [id] keeps a row's identity across updates. */
sealed class Widget {
    abstract val id: Long

    data class Header(
        override val id: Long,
        val title: String,
        val isEditable: Boolean,
        val isWarning: Boolean,
        @DrawableRes val icon: Int
    ) : Widget()

    data class Switch(
        override val id: Long,
        val property: Property.Binary,
        val title: String,
        val state: Boolean,
        val isLoading: Boolean,
        val subtitle: String
    ) : Widget()

    data class SeekBar(
        override val id: Long,
        val property: Property.Numeric,
        val title: String,
        val value: Double,
        val minValue: Double,
        val maxValue: Double,
        val isLoading: Boolean
    ) : Widget()

    /** Buttons that set a numeric property to one of [values], labelled by [labels]. */
    data class ButtonRow(
        override val id: Long,
        val property: Property.Numeric,
        val labels: List<String>,
        val values: List<Double>,
        val isLoading: Boolean
    ) : Widget()

    data class Info(val line1: String, val line2: String) : Widget() {
        override val id: Long get() = (line1 + line2).hashCode().toLong()
    }
}
