/*
 * Builds the door search screen state from the controller's door units, the saved favorites, the
 * search history and the typed text. Doors become SearchViewItem rows flagged by favorite status,
 * and a change to any input rebuilds one DoorSearchState with filtered results. User actions write
 * to the state flows or the history helper, and tapping a nearby door is posted through openDoor.
 */
package com.dalronor.doors.search

import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.map
import com.dalronor.doors.favorites.FavoritesHelper
import com.dalronor.response.Response
import com.dalronor.smartspaces.sdk.Availability
import com.dalronor.smartspaces.sdk.Sorting
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.util.Event
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine

class DoorSearchViewModel(
    unitController: UnitController,
    private val favoritesHelper: FavoritesHelper,
    private val searchHistoryHelper: SearchHistoryHelper
) : ViewModel() {

    private val _openDoor = MutableLiveData<IotUnit>()
    /**
     * Each door posted to _openDoor reaches observers wrapped in a new Event.
     */
    val openDoor: LiveData<Event<IotUnit>> = _openDoor.map { Event(it) }

    private val source: LiveData<Response<List<IotUnit>, Void>> =
        unitController.getUnitsLiveData(Availability.All, Sorting.Distance, IotUnit.Type.DOOR)

    /**
     * A response without data yields an empty list, and asFlow lets this LiveData join the
     * coroutine combines below.
     */
    private val allDoors = source.map {
        it?.data ?: emptyList()
    }.asFlow()
    /**
     * Seeded once here and reassigned by toggleFavorite, which makes searchViewsFlow rebuild every
     * row's isFavorite flag.
     */
    private val favoriteIds = MutableStateFlow(favoritesHelper.getFavoriteUnits())
    /**
     * Favorites are matched by actuatorId, not by id.
     */
    private val searchViewsFlow = allDoors.combine(favoriteIds) { doors, favorites ->
        doors.map { iotUnit ->
            SearchViewItem(
                iotUnit = iotUnit,
                isNearby = iotUnit.isNearby,
                isFavorite = iotUnit.actuatorId in favorites
            )
        }
    }
    private val searchText = MutableStateFlow(TextFieldValue())
    private var showProgressBar = MutableStateFlow(false)

    /**
     * combine emits nothing until all four inputs have a value, so no state appears before the
     * first door response arrives.
     */
    val doorSearchState: Flow<DoorSearchState> =
        combine(
            searchText,
            searchHistoryHelper.searchHistory,
            searchViewsFlow,
            showProgressBar
        ) { searchText, history: List<String>, searchViews, progressBar ->
            DoorSearchState(
                searchText = searchText,
                searchResults = getSearchResults(searchText = searchText, searchViews = searchViews),
                searchHistory = history.reversed(),
                showProgressBar = progressBar
            )
        }

    /**
     * The text being cleared is saved to history first; addSearchText ignores an empty string, so
     * clearing an empty field adds nothing.
     */
    fun onClearClicked() {
        searchHistoryHelper.addSearchText(searchText.value.text)
        searchText.value = TextFieldValue()
    }

    /**
     * Saves whatever is still typed when the ViewModel is destroyed, so an unfinished search also
     * enters history.
     */
    override fun onCleared() {
        searchHistoryHelper.addSearchText(searchText.value.text)
        super.onCleared()
    }

    fun onHistoryItemClicked(historyItem: String) {
        // A collapsed selection at the text length puts the cursor after the last character, e.g.
        // at 4 for "Gate".
        searchText.value = TextFieldValue(historyItem, selection = TextRange(historyItem.length))
    }

    fun onItemClicked(iotUnit: IotUnit) {
        // Doors that are not nearby are ignored; postValue allows calls from any thread.
        if (!iotUnit.isNearby) return
        _openDoor.postValue(iotUnit)
    }

    fun onSearchDoneClicked(searchText: String) {
        searchHistoryHelper.addSearchText(searchText)
    }

    fun onSearchTextChanged(changedSearchText: TextFieldValue) {
        searchText.value = changedSearchText
    }

    fun toggleFavorite(viewItem: SearchViewItem) {
        favoritesHelper.toggleFavorite(viewItem.iotUnit.actuatorId)
        // Re-reads the whole favorites set after toggling, keeping favoriteIds equal to what
        // favoritesHelper reports.
        favoriteIds.value = favoritesHelper.getFavoriteUnits()
    }


    /**
     * equals and hashCode compare all four fields; Empty is a state with blank text and no
     * results, history or progress bar.
     */
    class DoorSearchState(
        val searchText: TextFieldValue = TextFieldValue(),
        val searchResults: List<SearchViewItem> = emptyList(),
        val searchHistory: List<String> = emptyList(),
        val showProgressBar: Boolean = false
    ) {
        companion object {
            val Empty = DoorSearchState()
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DoorSearchState) return false

            if (searchText != other.searchText) return false
            if (searchResults != other.searchResults) return false
            if (searchHistory != other.searchHistory) return false
            if (showProgressBar != other.showProgressBar) return false

            return true
        }

        override fun hashCode(): Int {
            var result = searchText.hashCode()
            result = 31 * result + searchResults.hashCode()
            result = 31 * result + searchHistory.hashCode()
            result = 31 * result + if (showProgressBar) 1 else 0
            return result
        }

        override fun toString(): String {
            return "DoorSearchState(searchText=$searchText, searchResults=$searchResults, " +
                    "searchHistory=$searchHistory, showProgressBar=$showProgressBar)"
        }
    }

    private fun getSearchResults(
        searchText: TextFieldValue,
        searchViews: List<SearchViewItem>
    ): List<SearchViewItem> {
        // An empty query returns no results rather than all doors; otherwise names containing the
        // text in any case are kept and sorted by name, so "ma" keeps "Main Gate" and "Mailroom",
        // listing "Mailroom" first.
        return (if (searchText.text.isNotEmpty()) searchViews
            .filter { item ->
                item.name.contains(
                    other = searchText.text,
                    ignoreCase = true
                )
            } else emptyList())
            .sortedBy { it.name }
    }
}
