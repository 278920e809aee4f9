/*
 * Declares the callback that receives a space item when it is clicked.
 */
package com.dalronor.spaces.overview

interface SpacesOverviewItemClickListener {

    fun onSpaceItemClicked(spaceItem: SpaceItem)
}
