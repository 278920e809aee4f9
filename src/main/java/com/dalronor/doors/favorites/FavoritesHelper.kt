package com.dalronor.doors.favorites

import com.dalronor.util.provider.SharedPreferenceProvider

private const val FAVORITES = "favorites"
private const val FAVORITE_UNITS = "favorite_units"

/**
 * The ids of the user's favourite doors (unit actuator ids and access point ids), kept in
 * SharedPreferences.
 */
class FavoritesHelper(sharedPreferences: SharedPreferenceProvider) {

    private val preferences = sharedPreferences.sharedPreferencesCompat(FAVORITES, false)

    /** A copy: the set handed out by SharedPreferences must not be modified. */
    fun getFavoriteUnits(): Set<String> = HashSet(preferences.getStringSet(FAVORITE_UNITS, emptySet()).orEmpty())

    /** Adds [id] to the favourites, or removes it when it is one. */
    fun toggleFavorite(id: String) {
        val favorites = getFavoriteUnits().toMutableSet()
        if (!favorites.remove(id)) favorites.add(id)
        preferences.edit().putStringSet(FAVORITE_UNITS, favorites).apply()
    }
}
