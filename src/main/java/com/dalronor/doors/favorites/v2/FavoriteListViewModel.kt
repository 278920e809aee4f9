/*
 * Joins the controller's access point list with the stored favorite ids into a list of view items
 * for the screen. Clicks become navigation or error values exposed as event LiveData. Toggling
 * writes through FavoritesHelper and then rereads the ids, which makes the combined flow emit
 * again.
 */
package com.dalronor.doors.favorites.v2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.navigation.NavDirections
import com.dalronor.doors.DoorsNavigationGraphDirections
import com.dalronor.doors.favorites.FavoritesHelper
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.sdk.AccessPointController
import com.dalronor.util.Event
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine

class FavoriteListViewModel(
    accessPointController: AccessPointController,
    private val favoritesHelper: FavoritesHelper
) : ViewModel() {

    sealed class Error {
        object AccessPointNotAvailable : Error()
        object AccessPointNotNearby : Error()
    }

    private val _navigation = MutableLiveData<NavDirections>()
    val navigation: LiveData<Event<NavDirections>> = _navigation.map { Event(it) }
    /**
     * The ids are read once at construction, and only toggleFavorite refreshes them afterwards.
     */
    private val favoriteIds = MutableStateFlow(favoritesHelper.getFavoriteUnits())
    private val accessPoints: StateFlow<List<AccessPoint>> = accessPointController.accessPoints
    /**
     * The flow emits whenever either source changes. Items keep the controller's order, and
     * favorites affect only isFavorite.
     */
    val favoriteViewsFlow: Flow<List<FavoriteViewItem>> = accessPoints.combine(favoriteIds) { list, favorites: Set<String> ->
        list.map { accessPoint: AccessPoint ->
            FavoriteViewItem.create(
                id = accessPoint.id,
                name = accessPoint.name,
                iconType = accessPoint.iconType,
                isNearby = accessPoint.isNearby(),
                isFavorite = favorites.contains(accessPoint.id)
            )
        }
    }

    private val _error = MutableLiveData<Error>()
    val error: LiveData<Event<Error>> = _error.map { Event(it) }

    fun onAccessPointClicked(favoriteViewItem: FavoriteViewItem) {
        // The item is looked up by id in the controller's current list. If the view item is stale
        // and its id has gone, NotAvailable is reported instead of navigating.
        accessPoints.value.firstOrNull { it.id == favoriteViewItem.id }?.let {
            if (it.isNearby())
                _navigation.value =
                    DoorsNavigationGraphDirections.toOpenDoorFragment2(it.id)
            else
                _error.value = Error.AccessPointNotNearby
        } ?: run {
            _error.value = Error.AccessPointNotAvailable
        }
    }

    fun toggleFavorite(favoriteViewItem: FavoriteViewItem) {
        accessPoints.value.firstOrNull { it.id == favoriteViewItem.id }?.let {
            favoritesHelper.toggleFavorite(it.id)
            // The ids are reread from the helper rather than flipped locally. An id that is no
            // longer in the controller's list is ignored without any error.
            favoriteIds.value = favoritesHelper.getFavoriteUnits()
        }
    }
}
