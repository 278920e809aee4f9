/*
 * Supplies the pager with one page per DoorTabs value. When the build flag is on, it picks the
 * access-point nearby and v2 favorites fragments; otherwise it picks the unit-based ones. Titles
 * come from each tab's string resource.
 */
package com.dalronor.doors

import android.content.res.Resources
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dalronor.doors.favorites.v2.FavoriteListFragment
import com.dalronor.doors.nearby.NearbyUnitFragment
import com.dalronor.doors.nearby.v2.NearbyAccessPointFragment

class NearbyContainerFragmentStateAdapter(
    private val resources: Resources,
    fragment: Fragment,
    private val isAccessPointApiEnabled: Boolean
) : FragmentStateAdapter(fragment) {

    override fun createFragment(position: Int): Fragment {
        // Positions are matched against DoorTabs indexes. Those indexes must be distinct and lie
        // in 0 until the tab count, or a page is unreachable or throws.
        return when (position) {
            DoorTabs.Nearby.index -> {
                if (isAccessPointApiEnabled) {
                    NearbyAccessPointFragment()
                } else {
                    NearbyUnitFragment()
                }
            }
            DoorTabs.Favorites.index -> {
                if (isAccessPointApiEnabled) {
                    FavoriteListFragment()
                } else {
                    com.dalronor.doors.favorites.FavoriteListFragment()
                }
            }
            else -> {
                // Any position outside the tab indexes is rejected here.
                throw IllegalStateException("unknown position of page for nearby container view pager")
            }
        }
    }

    override fun getItemCount(): Int {
        return DoorTabs.values().size
    }

    fun getPageTitle(position: Int): CharSequence {
        // The first tab with that index is used. A position without a tab throws a
        // NullPointerException at the assertion.
        val tabs = DoorTabs.values().firstOrNull { it.index == position }!!

        return resources.getString(tabs.titleResId)
    }
}
