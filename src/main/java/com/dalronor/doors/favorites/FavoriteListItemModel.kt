/*
 * Base for every row model; type selects the holder that FavoriteListViewHolder.create builds.
 */
package com.dalronor.doors.favorites

import androidx.annotation.LayoutRes

sealed class FavoriteListItemModel(val type: Int, @LayoutRes private val layout: Int) {
    companion object
}
