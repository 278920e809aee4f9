/*
 * Combines the door flow from the unit controller, requested sorted by distance, with the
 * favourite ids held in a StateFlow. The sectioned list is rebuilt whenever either one emits.
 * Toggling a star writes through FavoritesHelper and then rereads the ids, which triggers the
 * rebuild. Tapping a nearby door posts navigation to the open-door screen.
 */
package com.dalronor.doors.favorites

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.navigation.NavDirections
import com.dalronor.doors.DoorsNavigationGraphDirections
import com.dalronor.doors.UnitFavoriteButtonContentDescriptionFactory
import com.dalronor.smartspaces.sdk.Availability
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.util.Event
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine

/**
 * All doors in two sections, the favourites first and then the others, each with its star; a
 * nearby door opens when it is picked.
 */
class FavoriteListViewModel(
    private val favoritesHelper: FavoritesHelper,
    unitController: UnitController,
    private val accessibilityFactory: UnitFavoriteButtonContentDescriptionFactory
) : ViewModel() {

    /**
     * Read each time the sections are rebuilt, so a title set before the first emission is the one
     * shown.
     */
    var favoritesTitle = ""
    var othersTitle = ""

    private val favoriteIds = MutableStateFlow(favoritesHelper.getFavoriteUnits())
    private val doors = unitController.getUnits(Availability.All, Sorting.Distance, IotUnit.Type.DOOR)

    val noDoors: LiveData<Boolean>
    val items: LiveData<List<FavoriteListItemModel>>

    private val _navigation = MutableLiveData<NavDirections>()
    val navigation: LiveData<Event<NavDirections>> = _navigation.map { Event(it) }

    init {
        val sections = doors.combine(favoriteIds) { units, favorites ->
            val (favoriteUnits, others) = units.partition { it.actuatorId in favorites }
            section(favoritesTitle, favoriteUnits, true) + section(othersTitle, others, false)
        }.asLiveData()
        items = sections
        // True only when the controller reports no doors at all, whatever the favourites.
        noDoors = doors.combine(favoriteIds) { units, _ -> units.isEmpty() }.asLiveData()
    }

    /**
     * An empty section adds no header either.
     */
    private fun section(title: String, units: List<IotUnit>, isFavorite: Boolean): List<FavoriteListItemModel> =
        if (units.isEmpty()) emptyList()
        else listOf(FavoritesHeader(title)) + units.map { FavoritesUnit(it, isFavorite, accessibilityFactory) }

    fun onItemClick(iotUnit: IotUnit) {
        // Doors not nearby ignore the tap.
        if (!iotUnit.isNearby) return
        _navigation.value = DoorsNavigationGraphDirections.toOpenDoorFragment(iotUnit, null)
    }

    fun onFavoriteClick(iotUnit: IotUnit) {
        favoritesHelper.toggleFavorite(iotUnit.actuatorId)
        // The set is read again after the write; a StateFlow emits only when the new set differs
        // from the old one.
        favoriteIds.value = favoritesHelper.getFavoriteUnits()
    }
}
