package com.dalronor.spaces.detail

import androidx.annotation.DrawableRes
import com.dalronor.smartspaces.sdk.model.StateChangeRequest
import com.dalronor.spaces.IotDeviceIdentifier

/** A row of the space detail: the mini icons of all devices, or one device. */
sealed class SpaceDetailWidget {
    abstract val id: String

    data class MiniIcons(val icons: List<MiniIcon>) : SpaceDetailWidget() {
        override val id: String get() = "mini-icons"
    }

    data class Row(
        override val id: String,
        val name: String,
        val status: String,
        @DrawableRes val icon: Int,
        val identifier: IotDeviceIdentifier,
        val quickAction: QuickAction?,
        val isLoading: Boolean,
        val contentDescription: String
    ) : SpaceDetailWidget()
}

data class MiniIcon(@DrawableRes val icon: Int, val description: String)

/** A one-tap change of a device from the space detail, such as switching a lamp on. */
data class QuickAction(val label: String, val request: StateChangeRequest)
