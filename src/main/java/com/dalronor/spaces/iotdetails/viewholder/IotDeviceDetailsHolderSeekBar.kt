/*
 * Binds a Widget.SeekBar row to an IotDeviceDetailSeekBar and sends the value the user lets go at,
 * together with the row's id and property, to IotDeviceDetailsViewModel.onNumericValueChanged. The
 * listener is set once per holder and reads data only when it fires, so it reports for whichever
 * row was bound last.
 */
package com.dalronor.spaces.iotdetails.viewholder

import android.animation.ValueAnimator
import android.view.ViewGroup
import com.dalronor.spaces.iotdetails.IotDeviceDetailsViewModel
import com.dalronor.spaces.iotdetails.Widget
import com.dalronor.spaces.widgets.IotDeviceDetailSeekBar

class IotDeviceDetailsHolderSeekBar(
    private val seekBar: IotDeviceDetailSeekBar,
    private val viewModel: IotDeviceDetailsViewModel
) : IotDeviceDetailsBaseHolder(seekBar) {

    /**
     * Set by bind; a touch before the first bind would find it uninitialized.
     */
    private lateinit var data: Widget.SeekBar

    init {
        seekBar.setOnValueChangeListener { viewModel.onNumericValueChanged(data.id, data.property, it) }
    }

    override fun bind(baseData: Widget) {
        if (baseData !is Widget.SeekBar) throw IllegalStateException("Data cannot be ${baseData::class.java} for ${this::class.java}")
        data = baseData
        seekBar.title = data.title
        seekBar.setRange(data.value, data.minValue, data.maxValue)
        seekBar.setIsLoading(data.isLoading)
    }

    companion object {
        fun create(parent: ViewGroup, viewModel: IotDeviceDetailsViewModel, animator: ValueAnimator): IotDeviceDetailsBaseHolder =
            IotDeviceDetailsHolderSeekBar(IotDeviceDetailSeekBar(parent.context, null).apply { valueAnimator = animator }, viewModel)
    }
}
