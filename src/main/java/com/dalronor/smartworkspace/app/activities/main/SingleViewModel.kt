package com.dalronor.smartworkspace.app.activities.main

import android.provider.Settings
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.navigation.NavGraph
import com.dalronor.core.BuildConfiguration
import com.dalronor.core.LoginType
import com.dalronor.core.NavBarState
import com.dalronor.core.TabType
import com.dalronor.smartspaces.sdk.TapController
import com.dalronor.smartspaces.sdk.TapEventListener
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartspaces.sdk.UserManager.Status
import com.dalronor.smartspaces.sdk.model.Openable
import com.dalronor.smartworkspace.app.activities.pin.PinInput
import com.dalronor.smartworkspace.app.activities.pin.PinResult
import com.dalronor.smartworkspace.app.bluetooth.BluetoothEnabledLiveData
import com.dalronor.smartworkspace.app.location.LocationEnabledLiveData
import com.dalronor.smartworkspace.app.utils.LockedState
import com.dalronor.smartworkspace.app.utils.LoginTracker
import com.dalronor.util.Event

/**
 * What the main activity shows: the login while no user is logged in, the PIN when it is due, else
 * the main screen with its tabs (behind the loader while the session is being restored); the tab
 * selected, the graph starting at the first tab, taps to open a door, and whether Bluetooth and
 * location must be switched on.
 */
class SingleViewModel(
    private val buildConfiguration: BuildConfiguration,
    private val userManager: UserManager,
    private val pinInput: PinInput,
    private val lockedState: LockedState,
    private val loginTracker: LoginTracker,
    private val tapController: TapController,
    private val navBarState: NavBarState,
    bluetoothEnabledLiveData: BluetoothEnabledLiveData,
    locationEnabledLiveData: LocationEnabledLiveData,
    private val navGraphProvider: NavGraphProvider
) : ViewModel() {

    sealed class Screen {
        object Loading : Screen()
        data class Login(val loginType: LoginType) : Screen()
        data class Pin(val register: Boolean) : Screen()
        data class Main(val loading: Boolean) : Screen()
    }

    private val recheck = MutableLiveData(Unit)

    val screen: LiveData<Screen> = MediatorLiveData<Screen>().apply {
        val update = {
            val next = screenFor(userManager.statusLiveData.value)
            if (next != value) value = next
        }
        addSource(userManager.statusLiveData) { update() }
        addSource(recheck) { update() }
    }

    val tabs: List<TabType> get() = buildConfiguration.tabs

    val selectedTab = MutableLiveData<TabType>()

    /**
     * The system settings screen to switch Bluetooth or location on, while one is off and the
     * configuration requires both; null otherwise.
     */
    val settingsToSwitchOn: LiveData<String?> = MediatorLiveData<String?>().apply {
        val update = {
            value = when {
                !buildConfiguration.isForceBluetoothAndLocationEnabled -> null
                bluetoothEnabledLiveData.value == false -> Settings.ACTION_BLUETOOTH_SETTINGS
                locationEnabledLiveData.value == false -> Settings.ACTION_LOCATION_SOURCE_SETTINGS
                else -> null
            }
        }
        addSource(bluetoothEnabledLiveData) { update() }
        addSource(locationEnabledLiveData) { update() }
    }

    private val taps = MutableLiveData<Event<Openable>>()

    /** A tap on the phone (tap-to-open) asks to open this door. */
    val tapToOpen: LiveData<Event<Openable>> = taps

    private val tapListener = TapEventListener { taps.postValue(Event(it)) }

    init {
        tapController.registerTapEventListener(tapListener)
    }

    private fun screenFor(status: Status?): Screen = when (status) {
        Status.Ready -> when {
            !pinInput.usePinInput() -> Screen.Main(loading = false)
            !pinInput.isRegistered() -> Screen.Pin(register = true)
            lockedState.isLocked -> Screen.Pin(register = false)
            else -> Screen.Main(loading = false)
        }
        is Status.NotLoggedIn -> Screen.Login(buildConfiguration.loginType)
        // the session is being restored or ended
        else -> if (loginTracker.wasLoggedIn) Screen.Main(loading = true) else Screen.Loading
    }

    /** The graph of the main screen, starting at the first configured tab. */
    fun navGraph(): NavGraph = navGraphProvider.provideNavGraph().apply {
        setStartDestination(tabs.first().destinationId)
    }

    fun onTabShown(destinationId: Int) {
        tabs.firstOrNull { it.destinationId == destinationId }?.let { selectedTab.value = it }
    }

    fun onMainScreenShown(shown: Boolean) {
        navBarState.setNavBarVisibility(shown)
    }

    /** The screen again: the PIN may be due after the app was in the background. */
    fun onResume() {
        recheck.value = Unit
    }

    fun onPinResult(result: PinResult) {
        if (result == PinResult.SUCCESSFUL) lockedState.unlock()
        recheck.value = Unit
    }

    override fun onCleared() {
        tapController.unregisterTapEventListener(tapListener)
    }
}
