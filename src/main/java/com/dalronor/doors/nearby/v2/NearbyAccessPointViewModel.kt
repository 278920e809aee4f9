/*
 * Turns the controller's stream of access points into a screen state: the nearby access point with
 * the largest average distance, or Scanning when none is nearby. A click on that access point
 * becomes a navigation action, sent through LiveData wrapped in an Event.
 */
package com.dalronor.doors.nearby.v2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.navigation.NavDirections
import com.dalronor.doors.DoorsNavigationGraphDirections
import com.dalronor.doors.screen.AccessPointView
import com.dalronor.smartspaces.sdk.AccessPointController
import com.dalronor.util.Event
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf

class NearbyAccessPointViewModel(
    accessPointController: AccessPointController
) :
    ViewModel() {

    /**
     * The lambda ignores the value from flowOf, so a new state comes out only when accessPoints
     * emits.
     */
    val state: Flow<State> = flowOf(State.Scanning).combine(accessPointController.accessPoints) { _, accessPoints ->
        val accessPointView = accessPoints
            .filter { it.isNearby() }
            .maxByOrNull { it.nearby.averageDistance }
            ?.let { AccessPointView(it.id, it.name, it.iconType) }
        // Null when no access point passes isNearby, including when the list is empty.
        if (accessPointView == null) {
            State.Scanning
        } else {
            State.Nearby(accessPointView)
        }
    }

    private val _action = MutableLiveData<Action>()
    /**
     * Each posted action gets a new Event wrapper when it is mapped for observers.
     */
    val action: LiveData<Event<Action>> = _action.map { Event(it) }

    fun onAccessPointViewClicked(accessPointView: AccessPointView) {
        // Setting value directly must happen on the main thread; the navigation directions carry
        // only the access point's id.
        _action.value =
            Action.Navigate(DoorsNavigationGraphDirections.toOpenDoorFragment2(accessPointView.id))
    }

    sealed class State {

        object Scanning : State()

        data class Nearby(val accessPointView: AccessPointView) : State()
    }

    sealed class Action {
        data class Navigate(val navDirections: NavDirections) : Action()
    }
}
