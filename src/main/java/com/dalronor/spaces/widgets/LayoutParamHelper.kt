package com.dalronor.spaces.widgets

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalronor.spaces.R

/** The layout of a device details row: full width, its own height, the row padding. */
object LayoutParamHelper {
    fun default(view: View) {
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val padding = view.resources.getDimensionPixelSize(R.dimen.iotdevice_row_padding)
        view.setPadding(padding, padding, padding, padding)
    }
}
