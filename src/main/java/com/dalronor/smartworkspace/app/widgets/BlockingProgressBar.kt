/*
 * A full-size overlay that dims whatever lies beneath it, shows a centred indeterminate spinner
 * and swallows all touches. The init block builds both children in code.
 */
package com.dalronor.smartworkspace.app.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.view.ViewCompat
import at.kimba.smartspaces.R

class BlockingProgressBar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        // Elevation lifts the overlay above siblings with lower elevation, so it draws over them.
        ViewCompat.setElevation(
            this,
            context.resources.getDimension(R.dimen.blocking_progress_elevation)
        )

        val dimView = View(context)
        dimView.setBackgroundResource(R.color.colorDim)
        addView(dimView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        val spinner = ProgressBar(context)
        spinner.isIndeterminate = true
        val size = resources.getDimensionPixelSize(R.dimen.blocking_progress_size)
        // Using one pixel size for width and height keeps the spinner square, and adding it after
        // the dim view makes it draw on top.
        addView(spinner, LayoutParams(size, size, Gravity.CENTER))
    }

    // consumes every touch so nothing underneath can be used while blocking
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return true
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return true
    }
}
