/*
 * Runs one opening of a door unit through UnitController, started at construction from either an
 * Openable or a unit id, and turns its single response stream into screen state. openingLiveData
 * feeds stateLiveData and iotUnitLiveData, which then fan out into the visibility, text,
 * background and animation streams the view observes. One CancellationSignal is shared by the open
 * call, cancelOpening and onCleared. After a SUCCESS or FAIL response, a back-stack pop is
 * scheduled on the injected Handler, and error string resources are delivered through
 * errorMessage.
 */
package com.dalronor.doors.opening

import android.graphics.drawable.Drawable
import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import com.dalronor.core.TransformationsHelper
import com.dalronor.core.view.IotUnitImageView
import com.dalronor.doors.R
import com.dalronor.response.Response
import com.dalronor.response.Response.Status
import com.dalronor.smartspaces.exception.NoAccessToSecureObjectIdException
import com.dalronor.smartspaces.sdk.CancellationSignal
import com.dalronor.smartspaces.sdk.OpeningProgress
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.smartspaces.sdk.model.Openable
import com.dalronor.util.Event
import timber.log.Timber

class OpenUnitViewModel(
    private val unitController: UnitController,
    openable: Openable?,
    unitId: String?,
    private val handler: Handler,
    private val positiveDrawable: Drawable,
    private val negativeDrawable: Drawable
) : ViewModel() {

    /**
     * Passed to whichever open call runs; cancelOpening and onCleared both cancel this same
     * instance.
     */
    private val cancellationSignal = CancellationSignal()

    /**
     * Openable is used when both arguments are given; if neither is, a LiveData already holding a
     * failed response is used, so the derived streams still reach OpeningFailed.
     */
    private val openingLiveData: LiveData<Response<IotUnit, OpeningProgress>?> = when {
        openable != null -> open(openable, cancellationSignal)
        unitId != null -> open(unitId, cancellationSignal)
        else -> MutableLiveData<Response<IotUnit, OpeningProgress>?>(Response.fail(Exception("Openable and UnitId was null.")))
    }

    /**
     * Maps each response status to a screen State, defaulting to Loading; the FAIL branch also
     * posts the matching string resource to _errorMessage as a side effect.
     */
    val stateLiveData: LiveData<State> = TransformationsHelper.mapWithDefault(openingLiveData, State.Loading) { response ->
        when (response?.status) {
            Status.SUCCESS -> State.OpeningSuccess
            Status.FAIL -> {
                mapResponseErrorToStringRes(response)?.let { _errorMessage.postValue(it) }
                Timber.w(response.exception)
                State.OpeningFailed
            }
            // EXECUTING is split further by progress phase in handleExecutingProgress.
            Status.EXECUTING -> handleExecutingProgress(response.progress)
            // A null response is treated as a failure.
            null -> State.OpeningFailed
        }
    }

    val iotUnitLiveData: LiveData<IotUnit?> = openingLiveData.map { response ->
        response?.data
    }

    /**
     * Collapses State into the image view's states; Loading and Opening both give Default.
     */
    val iotUnitStateLiveData: LiveData<IotUnitImageView.State> = TransformationsHelper.mapWithDefault(stateLiveData, IotUnitImageView.State.Default) { state ->
        when (state) {
            State.OpeningSuccess -> IotUnitImageView.State.Success
            State.OpeningFailed -> IotUnitImageView.State.Fail
            else -> IotUnitImageView.State.Default
        }
    }

    /**
     * Success gives positiveDrawable, Fail gives negativeDrawable, and anything else gives no
     * background.
     */
    val headerContainerBackgroundLiveData: LiveData<Drawable?> = iotUnitStateLiveData.map { state ->
        when (state) {
            IotUnitImageView.State.Success -> positiveDrawable
            IotUnitImageView.State.Fail -> negativeDrawable
            IotUnitImageView.State.Default -> null
            else -> null
        }
    }

    val progressBarVisibilityLiveData: LiveData<Boolean> = stateLiveData.map { state ->
        state == State.Loading
    }

    /**
     * The target and the name label become visible once a response carries non-null data.
     */
    val targetVisibilityLiveData: LiveData<Boolean> = TransformationsHelper.mapWithDefault(iotUnitLiveData, false) { iotUnit -> isIotUnitAvailable(iotUnit) }

    val unitNameLabelVisibilityLiveData: LiveData<Boolean> = TransformationsHelper.mapWithDefault(iotUnitLiveData, false) { iotUnit -> isIotUnitAvailable(iotUnit) }

    /**
     * Uses the helper below so a null display name passes through; before any response, the text
     * is null.
     */
    val unitNameLabelTextLiveData: LiveData<String?> = mapWithNullableDefault(iotUnitLiveData, null) { iotUnit -> iotUnit?.displayName }

    val wavesVisibleLiveData: LiveData<Boolean> = stateLiveData.map { state ->
        state == State.Opening
    }

    /**
     * The opening message is shown only after a failure.
     */
    val openingMessageVisibilityLiveData: LiveData<Boolean> = stateLiveData.map { state ->
        when (state) {
            State.Opening, State.Loading, State.OpeningSuccess -> false
            State.OpeningFailed -> true
        }
    }

    private val _errorMessage = MutableLiveData<Int>()
    /**
     * Wraps each posted resource id in a new Event.
     */
    val errorMessage: LiveData<Event<Int>> = _errorMessage.map { Event(it) }

    /**
     * Set to false while a response is executing and to true by the delayed callback after the
     * result.
     */
    private val _shouldPopBackStack = MutableLiveData<Boolean>()
    val shouldPopBackStack: LiveData<Boolean> = _shouldPopBackStack

    /**
     * Chooses the opening animation by hardware type; other types and a missing unit give null.
     */
    private val openAnimationDrawableResIdLiveData: LiveData<Int?> = iotUnitLiveData.map { iotUnit ->
        when (iotUnit?.hardwareType) {
            IotUnit.HardwareType.SB_GATEWAY -> R.drawable.gateway_opening_animation
            IotUnit.HardwareType.BLUE_ID -> R.drawable.cylinder_opening_animation
            else -> null
        }
    }

    /**
     * Merges the animate flag and the drawable into one value, seeded first so that value!! holds.
     * Each source copies the current value and replaces only its own field. distinctUntilChanged
     * drops repeats, e.g. a second Connecting update leaves (true, res) unchanged and emits
     * nothing.
     */
    val animationStateLiveData: LiveData<AnimationState> = MediatorLiveData<AnimationState>().apply {
        value = AnimationState(animate = false, imageRes = null)
        addSource(stateLiveData) { state ->
            value = value!!.copy(animate = state == State.Opening)
        }
        addSource(openAnimationDrawableResIdLiveData) { res ->
            value = value!!.copy(imageRes = res)
        }
    }.distinctUntilChanged()

    /**
     * Both searching phases count as Loading; Connecting or missing progress counts as Opening.
     */
    private fun handleExecutingProgress(progress: OpeningProgress?) = when (progress) {
        OpeningProgress.SearchingUnit, OpeningProgress.SearchingNearby -> State.Loading
        OpeningProgress.Connecting, null -> State.Opening
    }

    /**
     * Applied to every controller response; it returns the response unchanged and only drives the
     * back-stack flag. Each SUCCESS or FAIL response posts its own delayed callback.
     */
    private fun handleOpeningProgress(response: Response<IotUnit, OpeningProgress>?): Response<IotUnit, OpeningProgress>? {
        when (response?.status) {
            Status.SUCCESS,
            Status.FAIL -> {
                // pop the back stack 2.5 s after success or failure
                handler.postDelayed({ _shouldPopBackStack.value = true }, 2500)
            }
            else -> {
                _shouldPopBackStack.value = false
            }
        }
        return response
    }

    /**
     * Non-failures give null; NoAccessToSecureObjectIdException gets its own message, and every
     * other failure gets the generic one.
     */
    private fun mapResponseErrorToStringRes(response: Response<IotUnit, OpeningProgress>): Int? {
        if (response.status != Status.FAIL) return null
        return if (response.exception is NoAccessToSecureObjectIdException) {
            R.string.opening_error_no_secure_object_id
        } else {
            R.string.label_door_opening_failed
        }
    }

    /**
     * The two overloads differ only in which controller method they call.
     */
    private fun open(
        openable: Openable,
        cancellationSignal: CancellationSignal
    ): LiveData<Response<IotUnit, OpeningProgress>?> =
        unitController.openLiveData(openable, cancellationSignal).map { response -> handleOpeningProgress(response) }

    private fun open(
        unitId: String,
        cancellationSignal: CancellationSignal
    ): LiveData<Response<IotUnit, OpeningProgress>?> =
        unitController.openAsLiveData(unitId, cancellationSignal).map { response -> handleOpeningProgress(response) }

    private fun isIotUnitAvailable(iotUnit: IotUnit?) = iotUnit != null

    // =================
    // Public Interface
    // =================

    fun cancelOpening() {
        // Cancels the shared signal; what that does to the running opening is left to
        // UnitController.
        cancellationSignal.cancel()
    }

    // =================
    // Life-Cycle-Methods
    // =================

    override fun onCleared() {
        // Cancels the same signal when the ViewModel is cleared.
        cancellationSignal.cancel()
    }

    // =================
    // Inner types
    // =================

    sealed class State {
        /**
         * Opening covers the Connecting phase, while Loading covers searching or no response yet.
         */
        object Opening : State()
        object Loading : State()
        object OpeningSuccess : State()
        object OpeningFailed : State()
    }

    /**
     * imageRes is null when the unit's hardware type has no opening animation.
     */
    data class AnimationState(
        val animate: Boolean,
        val imageRes: Int?
    )

    // =================
    // Companion
    // =================

    companion object {

        /**
         * Emits the default immediately and lets func return null; every later source value,
         * including null, replaces it.
         */
        private fun <X, Y> mapWithNullableDefault(source: LiveData<X>, default: Y?, func: (X) -> Y?): LiveData<Y?> =
            MediatorLiveData<Y?>().apply {
                value = default
                addSource(source) {
                    value = func(it)
                }
            }
    }
}
