/*
 * A unit row model pairing an IotUnit with its favorite flag and a star-button description chosen
 * once at construction. Equality and hashing compare only id, display name, nearness and favorite
 * flag.
 */
package com.dalronor.doors.favorites

import com.dalronor.doors.R
import com.dalronor.doors.UnitFavoriteButtonContentDescriptionFactory
import com.dalronor.smartspaces.sdk.model.IotUnit

class FavoritesUnit(
    val iotUnit: IotUnit,
    val isFavorite: Boolean,
    contentDescriptionFactory: UnitFavoriteButtonContentDescriptionFactory
) : FavoriteListItemModel(1, R.layout.item_favorite_unit) {
    /**
     * Favorites get the remove wording and other units the add wording; it is fixed at
     * construction, so a changed flag needs a new model.
     */
    val contentDescription: String = if (isFavorite) {
        contentDescriptionFactory.contentDescriptionRemoveUnitFromFavorites(iotUnit.displayName)
    } else {
        contentDescriptionFactory.contentDescriptionAddUnitToFavorites(iotUnit.displayName)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FavoritesUnit

        // Other IotUnit fields are ignored, so units differing only there count as equal.
        if (iotUnit.id != other.iotUnit.id) return false
        if (iotUnit.displayName != other.iotUnit.displayName) return false
        if (iotUnit.isNearby != other.iotUnit.isNearby) return false
        if (isFavorite != other.isFavorite) return false

        return true
    }

    override fun hashCode(): Int {
        var result = iotUnit.id.hashCode()
        result = 31 * result + iotUnit.displayName.hashCode()
        result = 31 * result + iotUnit.isNearby.hashCode()
        result = 31 * result + isFavorite.hashCode()
        return result
    }
}
