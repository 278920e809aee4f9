/*
 * Base view holder whose bind accepts any Widget, leaving each subclass to check and render its
 * own subtype.
 */
package com.dalronor.spaces.iotdetails.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.dalronor.spaces.iotdetails.Widget

abstract class IotDeviceDetailsBaseHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(baseData: Widget)
}
