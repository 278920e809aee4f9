/*
 * Binds a ButtonRow widget to an IotDeviceDetailButtonRow view. bind stores the widget and
 * reconfigures the buttons from its labels and from dimension, colour and drawable resources. The
 * listener, set once in init, reads the stored widget to send the chosen value through the view
 * model. The view gets the adapter's shared animator for its loading state.
 */
package com.dalronor.spaces.iotdetails.viewholder

import android.animation.ValueAnimator
import android.view.ViewGroup
import com.dalronor.spaces.R
import com.dalronor.spaces.iotdetails.IotDeviceDetailsViewModel
import com.dalronor.spaces.iotdetails.Widget
import com.dalronor.spaces.widgets.IotDeviceDetailButtonRow

class IotDeviceDetailsHolderButtonRow(
    private val buttonRow: IotDeviceDetailButtonRow,
    private val viewModel: IotDeviceDetailsViewModel
) : IotDeviceDetailsBaseHolder(buttonRow) {

    private lateinit var data: Widget.ButtonRow

    init {
        buttonRow.setOnItemSelectedListener(object : IotDeviceDetailButtonRow.OnItemSelectedListener {
            // Reads the widget from the latest bind, so a holder reused for another row sends that
            // row's id, property and values.
            override fun onItemSelected(position: Int) = viewModel.onNumericValueChanged(data.id, data.property, data.values[position])
        })
    }

    override fun bind(baseData: Widget) {
        if (baseData !is Widget.ButtonRow) throw IllegalStateException("Data cannot be ${baseData::class.java} for ${this::class.java}")
        data = baseData
        val resources = buttonRow.resources
        buttonRow.setButtonConfiguration(
            resources.getDimensionPixelSize(R.dimen.iotdevice_button_height),
            resources.getDimensionPixelSize(R.dimen.iotdevice_button_text_size),
            resources.getDimensionPixelSize(R.dimen.iotdevice_row_padding),
            resources.getColor(R.color.iotdevice_button_text, null),
            data.labels,
            resources.getDrawable(R.drawable.iotdevice_button, null)
        )
        // indexOf gives -1 when the current value matches no button, for example 40 among [100,
        // 0], and that -1 is passed on as it is.
        buttonRow.selectButton(data.values.indexOf(data.property.value))
        buttonRow.setIsLoading(data.isLoading)
    }

    companion object {
        fun create(parent: ViewGroup, viewModel: IotDeviceDetailsViewModel, animator: ValueAnimator): IotDeviceDetailsBaseHolder =
            IotDeviceDetailsHolderButtonRow(IotDeviceDetailButtonRow(parent.context, null).apply { setValueAnimator(animator) }, viewModel)
    }
}
