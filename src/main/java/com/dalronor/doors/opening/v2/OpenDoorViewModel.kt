/*
 * Runs one attempt to open a single access point and publishes its progress as State values. The
 * flow fetches the access point through the controller and stops at AccessPointNotAvailable when
 * no data comes back. Otherwise it wraps the id, name and icon in an AccessPointView and emits
 * Opening. It then ends with the Success or Failed state that openAccessPoint derives from the
 * controller's open result.
 */
package com.dalronor.doors.opening.v2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalronor.doors.screen.AccessPointView
import com.dalronor.response.Result
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.sdk.AccessPointController
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn

class OpenDoorViewModel(
    private val accessPointController: AccessPointController,
    private val accessPointId: String
) : ViewModel() {

    /**
     * Opening, Success and Failed each hold the one AccessPointView built in the flow; the other
     * two states carry no data.
     */
    sealed class State {

        object Initializing : State()

        object AccessPointNotAvailable : State()

        class Opening(
            val accessPointView: AccessPointView
        ) : State()

        class Success(
            val accessPointView: AccessPointView
        ) : State()

        class Failed(
            val accessPointView: AccessPointView
        ) : State()
    }

    /**
     * Started lazily by the first collector and kept running for the life of the ViewModel, so
     * the whole sequence, including open(), runs once even if collectors leave and return.
     */
    val openDoorStateFlow: StateFlow<State> = flow {
        this.emit(State.Initializing)

        val ap = accessPointController.getAccessPoint(accessPointId).dataOrNull
        if (ap == null) {
            this.emit(State.AccessPointNotAvailable)
            // Returning here ends the flow, so AccessPointNotAvailable stays the final state.
            return@flow
        }
        val accessPointView = AccessPointView(
            accessPointId,
            ap.name,
            ap.iconType
        )
        this.emit(State.Opening(accessPointView))
        this.emit(openAccessPoint(ap, accessPointView))
    }.stateIn(
        viewModelScope,
        SharingStarted.Lazily,
        State.Initializing
    )

    private suspend fun openAccessPoint(accessPoint: AccessPoint, accessPointView: AccessPointView): State {
        val result = accessPointController.open(accessPoint)
        // Any result other than Result.Success maps to Failed, and no retry is made.
        return if (result is Result.Success) {
            State.Success(accessPointView)
        } else {
            State.Failed(accessPointView)
        }
    }
}
