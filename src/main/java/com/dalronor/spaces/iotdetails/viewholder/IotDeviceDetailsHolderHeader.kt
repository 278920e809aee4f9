/*
 * Renders a Widget.Header into a header view and sends rename edits to the view model. The edit
 * listener is attached once at construction but reads the current data field when it fires, so
 * each rename uses the id from the most recent bind. bind must have run before any edit, since
 * data starts uninitialised.
 */
package com.dalronor.spaces.iotdetails.viewholder

import android.view.ViewGroup

import com.dalronor.spaces.iotdetails.IotDeviceDetailsViewModel
import com.dalronor.spaces.iotdetails.Widget
import com.dalronor.spaces.widgets.IotDeviceDetailHeaderView

class IotDeviceDetailsHolderHeader(
    private val header: IotDeviceDetailHeaderView,
    private val viewModel: IotDeviceDetailsViewModel
) : IotDeviceDetailsBaseHolder(header) {

    /**
     * Replaced on every bind as the holder is reused for other rows.
     */
    private lateinit var data: Widget.Header

    init {
        header.onEditListener = { viewModel.onDeviceRename(data.id, it) }
    }

    override fun bind(baseData: Widget) {
        if (baseData !is Widget.Header) {
            // Any other Widget subtype is rejected with an exception instead of being drawn.
            throw IllegalStateException("Data cannot be ${baseData::class.java} for ${this::class.java}")
        }
        this.data = baseData
        header.title = data.title
        header.isEditable = data.isEditable
        header.setIcon(data.icon)
    }

    companion object {
        fun create(
            parent: ViewGroup,
            viewModel: IotDeviceDetailsViewModel
        ): IotDeviceDetailsBaseHolder {
            // The view is built in code with no attribute set rather than inflated from a layout.
            val view = IotDeviceDetailHeaderView(parent.context, null)
            return IotDeviceDetailsHolderHeader(
                view,
                viewModel
            )
        }
    }
}
