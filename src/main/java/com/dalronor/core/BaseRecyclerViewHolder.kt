/*
 * Base for list view holders that inflate their own item layout from a layout resource and the
 * parent RecyclerView.
 */
package com.dalronor.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerViewHolder(@LayoutRes layoutRes: Int, viewGroup: ViewGroup) :
    RecyclerView.ViewHolder(BaseRecyclerViewHolder.inflate(layoutRes, viewGroup)) {

    companion object {
        /**
         * The parent is passed so layout params resolve, but attachToRoot is false because
         * RecyclerView adds item views itself.
         */
        private fun inflate(@LayoutRes layoutRes: Int, viewGroup: ViewGroup): View =
            LayoutInflater.from(viewGroup.context)
                .inflate(layoutRes, viewGroup, false)
    }
}
