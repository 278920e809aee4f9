/*
 * Holds a title and subtitle stacked to the left of a SwitchCompat; the switch's checked changes
 * go through one stored listener, which can be replaced at any time because the platform listener
 * only forwards to it.
 */
package com.dalronor.spaces.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.dalronor.core.animation.LoadingAnimation

/**
 * A titled switch with a subtitle. The listener hears the user's toggles only, not those that
 * [isChecked] sets; while loading the row pulses through [valueAnimator].
 */
class IotDeviceDetailSwitch(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val titleView = TextView(context)
    private val subTitleView = TextView(context)
    private val switch = SwitchCompat(context)
    private var listener: ((Boolean) -> Unit)? = null
    private var loadingAnimation: LoadingAnimation? = null

    var valueAnimator: ValueAnimator? = null
        set(value) {
            field = value
            // Only the switch pulses, not the texts.
            loadingAnimation = value?.let { LoadingAnimation(listOf(switch), it) }
        }

    var title: String
        get() = titleView.text.toString()
        set(value) {
            titleView.text = value
        }

    var subTitle: String
        get() = subTitleView.text.toString()
        set(value) {
            subTitleView.text = value
        }

    var isChecked: Boolean
        get() = switch.isChecked
        set(value) {
            // Detaching the platform listener first keeps a bound state from reaching the listener
            // as if the user had toggled; the next lines re-attach the same forwarding listener.
            switch.setOnCheckedChangeListener(null)
            switch.isChecked = value
            switch.setOnCheckedChangeListener { _, checked -> listener?.invoke(checked) }
        }

    init {
        LayoutParamHelper.default(this)
        orientation = HORIZONTAL
        val texts = LinearLayout(context).apply {
            orientation = VERTICAL
            addView(titleView)
            addView(subTitleView)
        }
        // Width 0 with weight 1 lets the texts take the room the switch leaves, keeping the switch
        // at the end.
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(switch)
        switch.setOnCheckedChangeListener { _, checked -> listener?.invoke(checked) }
    }

    fun setOnCheckedChangeListener(listener: (Boolean) -> Unit) {
        this.listener = listener
    }

    fun setIsLoading(isLoading: Boolean) {
        // Disabled while loading, so no toggle is sent then.
        switch.isEnabled = !isLoading
        loadingAnimation?.start(isLoading)
    }
}
