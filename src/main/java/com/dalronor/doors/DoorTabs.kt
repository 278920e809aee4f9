/*
 * Lists the container's tabs, pairing each pager position with its title string resource.
 */
package com.dalronor.doors

import androidx.annotation.StringRes

enum class DoorTabs(val index: Int, @StringRes val titleResId: Int) {
    Nearby(0, R.string.tab_label_nearby),
    Favorites(1, R.string.tab_label_favorites)
}
