/*
 * Maps each widget of the device details list to a view type and a matching holder. Every holder
 * except the info holder gets the view model for its callbacks, and the switch, seek bar and
 * button row holders share one animator. DiffUtil treats two widgets as the same row only when
 * both class and id agree. It treats a row as unchanged only when the data classes are equal, so a
 * change of value or loading flag rebinds that row.
 */
package com.dalronor.spaces.iotdetails

import android.animation.ValueAnimator
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.dalronor.spaces.iotdetails.viewholder.IotDeviceDetailsBaseHolder
import com.dalronor.spaces.iotdetails.viewholder.IotDeviceDetailsHolderButtonRow
import com.dalronor.spaces.iotdetails.viewholder.IotDeviceDetailsHolderHeader
import com.dalronor.spaces.iotdetails.viewholder.IotDeviceDetailsHolderInfo
import com.dalronor.spaces.iotdetails.viewholder.IotDeviceDetailsHolderSeekBar
import com.dalronor.spaces.iotdetails.viewholder.IotDeviceDetailsHolderSwitch

/** The device details rows, one holder a kind of [Widget]. */
class IotDeviceDetailsAdapter(
    private val viewModel: IotDeviceDetailsViewModel,
    private val animator: ValueAnimator
) : ListAdapter<Widget, IotDeviceDetailsBaseHolder>(object : DiffUtil.ItemCallback<Widget>() {
    /**
     * The class is compared as well, so widgets of different kinds with equal ids are never taken
     * for the same row.
     */
    override fun areItemsTheSame(oldItem: Widget, newItem: Widget) = oldItem.javaClass == newItem.javaClass && oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: Widget, newItem: Widget) = oldItem == newItem
}) {

    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is Widget.Header -> HEADER
        is Widget.Switch -> SWITCH
        is Widget.SeekBar -> SEEK_BAR
        is Widget.ButtonRow -> BUTTON_ROW
        is Widget.Info -> INFO
    }

    // Any view type not listed above gets the info holder; getItemViewType can only produce INFO
    // for this case.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IotDeviceDetailsBaseHolder = when (viewType) {
        HEADER -> IotDeviceDetailsHolderHeader.create(parent, viewModel)
        SWITCH -> IotDeviceDetailsHolderSwitch.create(parent, viewModel, animator)
        SEEK_BAR -> IotDeviceDetailsHolderSeekBar.create(parent, viewModel, animator)
        BUTTON_ROW -> IotDeviceDetailsHolderButtonRow.create(parent, viewModel, animator)
        else -> IotDeviceDetailsHolderInfo.create(parent)
    }

    override fun onBindViewHolder(holder: IotDeviceDetailsBaseHolder, position: Int) = holder.bind(getItem(position))

    private companion object {
        const val HEADER = 0
        const val SWITCH = 1
        const val SEEK_BAR = 2
        const val BUTTON_ROW = 3
        const val INFO = 4
    }
}
