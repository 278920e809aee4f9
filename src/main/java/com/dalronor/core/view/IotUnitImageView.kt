package com.dalronor.core.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.dalronor.smartspaces.sdk.model.IotUnit

/**
 * The picture of a unit: a plain shape for its hardware (a circle for a cylinder, a rounded square
 * for a gateway), coloured by its state. It is named by the unit's display name.
 */
class IotUnitImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    enum class State(val color: Int) {
        Default(Color.rgb(0x15, 0x65, 0xC0)),
        Success(Color.rgb(0x2E, 0x7D, 0x32)),
        Fail(Color.rgb(0xC6, 0x28, 0x28)),
        Disabled(Color.rgb(0x9E, 0x9E, 0x9E))
    }

    var iotUnit: IotUnit? = null
        private set
    var state: State = State.Default
        private set

    fun setIotUnit(iotUnit: IotUnit?) {
        this.iotUnit = iotUnit
        contentDescription = iotUnit?.displayName
        update()
    }

    fun setState(state: State) {
        this.state = state
        update()
    }

    private fun update() {
        val unit = iotUnit ?: return setImageDrawable(null)
        setImageDrawable(GradientDrawable().apply {
            if (unit.hardwareType == IotUnit.HardwareType.BLUE_ID) {
                shape = GradientDrawable.OVAL
            } else {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 16f * resources.displayMetrics.density
            }
            setColor(this@IotUnitImageView.state.color)
            setSize(1, 1)
        })
    }
}
