/*
 * A list row model holding a header title; two headers are equal, and hash alike, exactly when
 * their titles match.
 */
package com.dalronor.doors.favorites

import com.dalronor.doors.R

class FavoritesHeader(val title: String) :
    FavoriteListItemModel(2, R.layout.item_favorite_unit) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FavoritesHeader
        return title == other.title
    }

    override fun hashCode(): Int {
        return title.hashCode()
    }
}
