package com.dalronor.smartworkspace.app

import android.content.Context
import androidx.annotation.StringRes
import androidx.navigation.NavDirections
import at.kimba.smartspaces.R
import com.dalronor.core.TabType

/**
 * The bottom tabs the configuration can name (res/values/build_configuration.xml, "tabs"): each opens
 * its destination of nav_graph.
 */
enum class AppTabType(
    override val type: String,
    @StringRes private val displayNameResId: Int,
    override val destinationId: Int,
    override val drawableResId: Int
) : TabType {
    Doors("doors", R.string.tab_doors, R.id.doors_navigation_graph, R.drawable.ic_tab_doors),
    Spaces("spaces", R.string.tab_spaces, R.id.spacesOverviewFragment, R.drawable.ic_tab_spaces),
    Booking("booking", R.string.tab_booking, R.id.roomSelectionFragment, R.drawable.ic_tab_booking),
    Locker("locker", R.string.tab_locker, R.id.lockerFragment, R.drawable.ic_tab_locker),
    Alarm("alarm", R.string.tab_alarm, R.id.alarmFragment, R.drawable.ic_tab_alarm);

    override fun getDisplayName(context: Context): String = context.getString(displayNameResId)

    /** Each tab's destination is its first screen, so no tab navigates further on start. */
    override val startNavDirections: NavDirections? = null

    companion object {
        fun from(type: String): AppTabType =
            values().firstOrNull { it.type == type } ?: throw IllegalArgumentException("unknown tab: $type")
    }
}
