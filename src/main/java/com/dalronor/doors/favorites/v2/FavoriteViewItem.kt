/*
 * Wraps an AccessPointView with nearby and favorite flags, exposing the view's id, name and icon
 * type; create builds the view from raw values.
 */
package com.dalronor.doors.favorites.v2

import com.dalronor.doors.screen.AccessPointView
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint

data class FavoriteViewItem(
    private val accessPointView: AccessPointView,
    val isNearby: Boolean,
    val isFavorite: Boolean
) {

    /**
     * These body properties are read once at construction and stay out of the data-class equals,
     * hashCode and copy, which use only the view and the two flags.
     */
    val id: String = accessPointView.id
    val name: String = accessPointView.name
    val iconType: AccessPoint.IconType = accessPointView.iconType

    companion object {

        fun create(
            id: String,
            name: String,
            iconType: AccessPoint.IconType,
            isNearby: Boolean,
            isFavorite: Boolean
        ) =
            FavoriteViewItem(AccessPointView(id, name, iconType), isNearby, isFavorite)
    }
}
