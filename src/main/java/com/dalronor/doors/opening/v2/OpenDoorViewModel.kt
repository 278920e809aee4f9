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
     * Cold flow: with WhileSubscribed() and no timeout, upstream stops when the last collector
     * leaves, and a later collector reruns the whole sequence, including open().
     */
    val openDoorStateFlow: StateFlow<State> = flow {
        this.emit(State.Initializing)

        // Any result without data, whether an error or an empty response, is treated as not
        // available.
        val ap = accessPointController.getAccessPoint(accessPointId).dataOrNull
        if (ap == null) {
            this.emit(State.AccessPointNotAvailable)
            return@flow
        }
        val accessPointView = AccessPointView(
            accessPointId,
            ap.name,
            ap.iconType
        )
        // Emitted before the suspending open call so the UI can show progress meanwhile.
        this.emit(State.Opening(accessPointView))
        this.emit(openAccessPoint(ap, accessPointView))
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(),
        State.Initializing
    )

    private suspend fun openAccessPoint(accessPoint: AccessPoint, accessPointView: AccessPointView): State {
        val result = accessPointController.open(accessPoint)
        // Every non-Success result counts as a failure.
        return if (result is Result.Success) {
            State.Success(accessPointView)
        } else {
            State.Failed(accessPointView)
        }
    }
}
