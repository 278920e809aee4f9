/*
 * Shows an info row as two stacked text lines, set together through setText.
 */
package com.dalronor.spaces.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/** Two lines of text: what and its value. */
class IotDeviceDetailInfo(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val line1 = TextView(context)
    private val line2 = TextView(context)

    init {
        LayoutParamHelper.default(this)
        orientation = VERTICAL
        addView(line1)
        addView(line2)
    }

    /**
     * Takes both lines at once, so a recycled view never keeps one line of an earlier row.
     */
    fun setText(line1: String, line2: String) {
        this.line1.text = line1
        this.line2.text = line2
    }
}
