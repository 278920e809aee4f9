/*
 * Builds accessibility text for a unit's favorite toggle. Each method formats an Android string
 * resource with the unit name through the injected Context, to implement the description factory.
 */
package com.dalronor.doors

import android.content.Context

class AndroidUnitContentDescriptionFactory(
    private val context: Context
) : UnitFavoriteButtonContentDescriptionFactory {

    override fun contentDescriptionAddUnitToFavorites(unitName: String): String {
        return context.getString(R.string.content_description_add_unit_to_favorites, unitName)
    }

    override fun contentDescriptionRemoveUnitFromFavorites(unitName: String): String {
        return context.getString(R.string.content_description_remove_unit_from_favorites, unitName)
    }
}
