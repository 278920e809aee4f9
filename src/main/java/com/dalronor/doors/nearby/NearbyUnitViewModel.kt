/*
 * Turns the door list, the nearest-door stream and the controller status into LiveData flags for
 * the nearby screen, and turns taps into one-shot Event values. The door list drives the empty
 * view and the scanning waves. The nearest door counts only while the status is Ready. Target and
 * no-doors text visibility combine that door with the no-doors flag. A ResetTimeLiveData timer,
 * restarted by taps or resetTimer, gates the "not the device" text, and a DisableClickRequest set
 * beforehand can suppress target taps for a time window.
 */
package com.dalronor.doors.nearby

import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.navigation.NavDirections
import com.dalronor.core.combineWith
import com.dalronor.core.view.IotUnitImageView
import com.dalronor.doors.DoorsNavigationGraphDirections
import com.dalronor.doors.nearby.usecase.GetAllIotUnitsUseCase
import com.dalronor.doors.nearby.usecase.GetNearbyDoorsUseCase
import com.dalronor.libs.time.ElapsedTime
import com.dalronor.libs.time.Time
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.util.Event
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class NearbyUnitViewModel(
    unitController: UnitController,
    handler: Handler,
    getNearbyDoorsUseCase: GetNearbyDoorsUseCase,
    getAllIotUnitsUseCase: GetAllIotUnitsUseCase
) :
    ViewModel() {

    val navigation: LiveData<Event<NavDirections>>
        get() = _navigation
    val changeToFavoriteTab: LiveData<Event<Unit>>
        get() = _changeToFavoriteTab
    val sdkNotReady: LiveData<Event<Unit>>
        get() = _sdkNotReady

    val nearbyIotUnitLiveData: LiveData<IotUnit?>
    val unitNameLabelVisibility: LiveData<Boolean?>
    private val unitControllerStatus: LiveData<UnitController.Status>
    private val noDoorsFlow: Flow<Boolean>
    val targetVisibilityLiveData: LiveData<Boolean?>
    val scanningWavesVisibilityLiveData: LiveData<Boolean>
    val emptyViewNoPermissionsVisibilityLiveData: LiveData<Boolean?>
    val iotUnitState: IotUnitImageView.State
    val noDoorsTextVisibilityLiveData: LiveData<Boolean?>
    val notTheDeviceYouAreLookingForTextVisibilityLiveData: LiveData<Boolean?>

    private var disableClickRequest: DisableClickRequest? = null
    private val _navigation = MutableLiveData<Event<NavDirections>>()
    private val notTheDeviceYouAreLookingForTimer = ResetTimeLiveData(handler, 10000)
    private val _changeToFavoriteTab = MutableLiveData<Event<Unit>>()
    private val _sdkNotReady = MutableLiveData<Event<Unit>>()

    init {
        unitControllerStatus = unitController.statusLiveData
        // A null or empty door list maps to true, so the empty view shows and the scanning waves
        // hide.
        noDoorsFlow =
            getAllIotUnitsUseCase.execute(IotUnit.Type.DOOR).map { it == null || it.isEmpty() }
        emptyViewNoPermissionsVisibilityLiveData = noDoorsFlow.asLiveData()
        scanningWavesVisibilityLiveData = noDoorsFlow.map { !it }.asLiveData()
        // Any status other than Ready yields null, so the target hides even when a door is nearby.
        nearbyIotUnitLiveData = getNearbyDoorsUseCase.getNearbyDoor().asLiveData().combineWith(unitControllerStatus) { it, status ->
            when (status) {
                UnitController.Status.Ready -> it
                else -> null
            }
        }
        iotUnitState = IotUnitImageView.State.Default
        targetVisibilityLiveData =
            nearbyIotUnitLiveData.combineWith(emptyViewNoPermissionsVisibilityLiveData) { it, noPermission -> it != null && noPermission != true }
        noDoorsTextVisibilityLiveData =
            nearbyIotUnitLiveData.combineWith(emptyViewNoPermissionsVisibilityLiveData) { it, noPermission -> it == null && noPermission != true }
        unitNameLabelVisibility = targetVisibilityLiveData
        notTheDeviceYouAreLookingForTextVisibilityLiveData =
            emptyViewNoPermissionsVisibilityLiveData.combineWith(notTheDeviceYouAreLookingForTimer) { noPermissions, textVisible -> noPermissions == false && textVisible == true }
    }

    fun disableClickRequest(request: DisableClickRequest) {
        disableClickRequest = request
    }

    fun onNotTheDeviceYouAreLookingForTextClick() {
        notTheDeviceYouAreLookingForTimer.resetTimer()
        _changeToFavoriteTab.value = Event(Unit)
    }

    fun onTargetClick() {
        // Comparing against true lets a null request, or one whose window has passed, allow the
        // click.
        if (true == disableClickRequest?.isDisabled) {
            return
        }
        // The status is checked before the door so that a non-Ready controller raises sdkNotReady
        // instead of returning silently.
        if (unitControllerStatus.value != UnitController.Status.Ready) {
            _sdkNotReady.value = Event(Unit)
            return
        }
        val iotUnit = nearbyIotUnitLiveData.value ?: return
        // Restarting the timer hides the hint text before navigating away.
        notTheDeviceYouAreLookingForTimer.resetTimer()
        val navDirection = DoorsNavigationGraphDirections.toOpenDoorFragment(iotUnit, null)
        _navigation.postValue(
            Event(navDirection)
        )
    }

    class DisableClickRequest(private val length: Long) {
        private val elapsedTime: ElapsedTime = Time.elapsed()
        val isDisabled: Boolean
            get() = elapsedTime.elapsed() < length
    }

    fun resetTimer() {
        notTheDeviceYouAreLookingForTimer.resetTimer()
    }

    companion object
}
