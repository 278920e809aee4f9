/*
 * Renders a Widget.Info as two lines of text in an info view; create builds that view in code from
 * the parent's context, so no layout inflation is involved.
 */
package com.dalronor.spaces.iotdetails.viewholder

import android.view.ViewGroup

import com.dalronor.spaces.iotdetails.Widget
import com.dalronor.spaces.widgets.IotDeviceDetailInfo

class IotDeviceDetailsHolderInfo(
    private val info: IotDeviceDetailInfo
) : IotDeviceDetailsBaseHolder(info) {

    override fun bind(baseData: Widget) {
        if (baseData !is Widget.Info) {
            throw IllegalStateException("Data cannot be ${baseData::class.java} for ${this::class.java}")
        }
        // Both lines are passed in a single call.
        info.setText(baseData.line1, baseData.line2)
    }

    companion object {
        fun create(parent: ViewGroup): IotDeviceDetailsBaseHolder {
            val view = IotDeviceDetailInfo(parent.context, null)
            return IotDeviceDetailsHolderInfo(
                view
            )
        }
    }
}
