/*
 * Binds a Widget.Switch to an IotDeviceDetailSwitch view and reports each user toggle to the view
 * model with the bound widget's id and property.
 */
package com.dalronor.spaces.iotdetails.viewholder

import android.animation.ValueAnimator
import android.view.ViewGroup

import com.dalronor.spaces.iotdetails.IotDeviceDetailsViewModel
import com.dalronor.spaces.iotdetails.Widget
import com.dalronor.spaces.widgets.IotDeviceDetailSwitch

class IotDeviceDetailsHolderSwitch(private val switch: IotDeviceDetailSwitch, private val viewModel: IotDeviceDetailsViewModel) : IotDeviceDetailsBaseHolder(switch) {

    /**
     * Set only by bind; the listener reads it, so bind must run before any toggle.
     */
    private lateinit var data: Widget.Switch

    init {
        switch.setOnCheckedChangeListener { isChecked ->
            viewModel.onSwitchChanged(data.id, data.property, isChecked)
        }
    }

    override fun bind(baseData: Widget) {
        // Fails fast when this holder is given any other Widget subtype.
        if (baseData !is Widget.Switch) throw IllegalStateException("Data cannot be ${baseData::class.java} for ${this::class.java}")
        data = baseData
        switch.title = data.title
        switch.isChecked = data.state
        switch.setIsLoading(data.isLoading)
        switch.subTitle = data.subtitle
    }

    companion object {
        /**
         * Builds the view without an attribute set and gives it the shared animator.
         */
        fun create(parent: ViewGroup, viewModel: IotDeviceDetailsViewModel, animator: ValueAnimator): IotDeviceDetailsBaseHolder =
                IotDeviceDetailsHolderSwitch(IotDeviceDetailSwitch(parent.context, null).apply { valueAnimator = animator }, viewModel)
    }
}
