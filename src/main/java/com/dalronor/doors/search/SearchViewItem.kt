/*
 * Wraps one door unit with its nearby and favorite flags for a search result row, copying its
 * display name and hardware type when constructed.
 */
package com.dalronor.doors.search

import com.dalronor.smartspaces.sdk.model.IotUnit

class SearchViewItem(val iotUnit: IotUnit, val isNearby: Boolean, val isFavorite: Boolean) {
    private val id = iotUnit.id
    val name = iotUnit.displayName
    val hardwareType = iotUnit.hardwareType

    /**
     * Equality and hash use only the unit and the two flags, so a row whose favorite flag flips
     * compares unequal and counts as a changed result.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SearchViewItem) return false

        if (iotUnit != other.iotUnit) return false
        if (isNearby != other.isNearby) return false
        if (isFavorite != other.isFavorite) return false

        return true
    }

    override fun hashCode(): Int {
        var result = iotUnit.hashCode()
        result = 31 * result + if (isNearby) 1 else 0
        result = 31 * result + if (isFavorite) 1 else 0
        return result
    }

    override fun toString(): String {
        return "SearchViewItem(iotUnit=$iotUnit, isNearby=$isNearby, isFavorite=$isFavorite)"
    }
}
