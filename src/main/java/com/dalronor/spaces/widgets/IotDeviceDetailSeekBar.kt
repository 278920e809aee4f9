/*
 * Maps a Double range onto the integer progress of a platform SeekBar by offsetting it with
 * minValue, and reports a value only when a touch ends, so a drag sends one change. An optional
 * ValueAnimator drives a loading pulse over the bar.
 */
package com.dalronor.spaces.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.dalronor.core.animation.LoadingAnimation
import kotlin.math.roundToInt

/**
 * A titled seek bar over a numeric range; the listener hears the value where the user lets go.
 */
class IotDeviceDetailSeekBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val titleView = TextView(context)
    private val seekBar = SeekBar(context)
    private var minValue = 0.0
    private var listener: ((Double) -> Unit)? = null
    private var loadingAnimation: LoadingAnimation? = null

    var valueAnimator: ValueAnimator? = null
        set(value) {
            field = value
            // Setting null drops the animation, so setIsLoading then only disables the bar.
            loadingAnimation = value?.let { LoadingAnimation(listOf(seekBar), it) }
        }

    var title: String
        get() = titleView.text.toString()
        set(value) {
            titleView.text = value
        }

    init {
        LayoutParamHelper.default(this)
        orientation = VERTICAL
        addView(titleView)
        addView(seekBar)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = Unit
            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The result moves in whole steps from minValue: min 16.0 and progress 7 give
                // 23.0.
                listener?.invoke(minValue + seekBar.progress)
            }
        })
    }

    fun setRange(value: Double, minValue: Double, maxValue: Double) {
        this.minValue = minValue
        // Both ends are rounded to whole steps: min 16.0, max 30.0 and value 21.4 give max 14 and
        // progress 5.
        seekBar.max = (maxValue - minValue).roundToInt()
        seekBar.progress = (value - minValue).roundToInt()
    }

    fun setOnValueChangeListener(listener: (Double) -> Unit) {
        this.listener = listener
    }

    fun setIsLoading(isLoading: Boolean) {
        // Disabled while loading, so no new value is sent.
        seekBar.isEnabled = !isLoading
        loadingAnimation?.start(isLoading)
    }
}
