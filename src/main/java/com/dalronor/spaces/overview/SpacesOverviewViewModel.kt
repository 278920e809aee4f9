/*
 * Loads the spaces once, when the view model is created, and publishes either the list or an error
 * text; taps become navigation events to the space detail.
 */
package com.dalronor.spaces.overview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import com.dalronor.response.Result
import com.dalronor.util.Event
import kotlinx.coroutines.launch

/** The user's spaces; a tapped space leads to its detail. */
class SpacesOverviewViewModel(private val spacesDataSource: SpacesDataSource) : ViewModel(), SpacesOverviewItemClickListener {

    private val _spaces = MutableLiveData<List<Space>>()
    val spaces: LiveData<List<Space>> = _spaces

    private val _error = MutableLiveData<Event<String>>()
    val error: LiveData<Event<String>> = _error

    private val _navigate = MutableLiveData<Event<NavDirections>>()
    val navigate: LiveData<Event<NavDirections>> = _navigate

    init {
        viewModelScope.launch {
            // There is no retry: a failed load leaves spaces without a value until a new view
            // model is created. An exception without a message shows its class's simple name
            // instead.
            when (val result = spacesDataSource.getSpaces()) {
                is Result.Success -> _spaces.value = result.data
                is Result.Error -> _error.value = Event(result.throwable.message ?: result.throwable.javaClass.simpleName)
            }
        }
    }

    override fun onSpaceItemClicked(spaceItem: SpaceItem) {
        // Passes the unit id and the shown name (the unit id when the unit has no name) to the
        // detail screen.
        _navigate.value = Event(SpacesOverviewFragmentDirections.toSpaceDetailFragment(spaceItem.spaceId, spaceItem.name))
    }
}
