/*
 * Defines how accessibility text is built for adding a unit to favorites or removing it.
 */
package com.dalronor.doors

interface UnitFavoriteButtonContentDescriptionFactory {

    fun contentDescriptionAddUnitToFavorites(unitName: String): String

    fun contentDescriptionRemoveUnitFromFavorites(unitName: String): String
}
