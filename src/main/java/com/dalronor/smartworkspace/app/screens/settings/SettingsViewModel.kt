/*
 * Exposes the settings screen state and handles its actions: profile fields, feedback and link
 * visibility, version text, the animation switch, logout and a hidden debug mode. Most visibility
 * flags are computed once from BuildConfiguration at construction, while username and email follow
 * the user LiveData. Logout deletes the PIN and logs out through UserManager, and a status
 * observer then emits clearNavigation once that logout is under way. Debug mode is stored under
 * "debug_mode" in the "settings" preferences, so the debug button's initial state comes from a
 * previous run.
 */
package com.dalronor.smartworkspace.app.screens.settings

import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import at.kimba.smartspaces.R
import com.dalronor.core.BuildConfiguration
import com.dalronor.core.Link
import com.dalronor.core.LoginType
import com.dalronor.core.animation.AnimationRepository
import com.dalronor.core.firebase.DeletePushTokenUseCase
import com.dalronor.response.livedata.onSuccessNullable
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartspaces.sdk.model.User
import com.dalronor.smartworkspace.app.activities.pin.PinInput
import com.dalronor.util.Event
import com.dalronor.util.provider.SharedPreferenceProvider
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val pinInput: PinInput,
    private val buildConfiguration: BuildConfiguration,
    private val userManager: UserManager,
    sharedPreferenceProvider: SharedPreferenceProvider,
    private val deletePushTokenUseCase: DeletePushTokenUseCase,
    private val animationRepository: AnimationRepository
) : ViewModel() {

    /**
     * Counts taps toward enabling debug mode. It is kept only in memory, so it restarts at zero
     * with each new instance.
     */
    private var aboutClickCounter = 0

    private val user: LiveData<User?> = userManager.userLiveData.onSuccessNullable()

    val showUsername = MutableLiveData(buildConfiguration.loginType == LoginType.Internal)
    val username = user.map { user -> user?.fullName }

    val showEmail = MutableLiveData(buildConfiguration.loginType == LoginType.Internal)
    val email = user.map { user -> user?.email }

    val showChangePassword = MutableLiveData(buildConfiguration.loginType == LoginType.Internal)

    val showFeedback = MutableLiveData(buildConfiguration.feedbackEmail.isNotEmpty())

    val showLinkText1 = MutableLiveData(shouldShowLink(buildConfiguration.link1))

    val linkText1 = MutableLiveData(buildConfiguration.link1.title)

    val showLinkText2 = MutableLiveData(shouldShowLink(buildConfiguration.link2))

    val linkText2 = MutableLiveData(buildConfiguration.link2.title)

    val showLinkText3 = MutableLiveData(shouldShowLink(buildConfiguration.link3))

    val linkText3 = MutableLiveData(buildConfiguration.link3.title)

    val versionName = MutableLiveData("${buildConfiguration.versionName} (SDK: ${buildConfiguration.sdkVersionName})")

    private val _showLink = MutableLiveData<Event<String>>()
    val showLink: LiveData<Event<String>> = _showLink

    private val _clearNavigation = MediatorLiveData<Event<Unit>>()
    val clearNavigation: LiveData<Event<Unit>> = _clearNavigation

    private val userStatus = userManager.statusLiveData

    private var isLoggingOut = false

    /**
     * Runs on every userStatus change but does nothing until logout() sets isLoggingOut. It emits
     * only when no PIN is registered and the status is LoggingOut or NotLoggedIn.
     */
    private val updateClearNavigation = Observer<Any> {
        if (!isLoggingOut) return@Observer

        val status = userStatus.value

        if (pinInput.isRegistered().not() && (status is UserManager.Status.LoggingOut || status is UserManager.Status.NotLoggedIn)) {
            _clearNavigation.value = Event(Unit)
        }
    }

    private val sharedPreferences: SharedPreferences = sharedPreferenceProvider.sharedPreferencesCompat("settings", false)

    /**
     * Must stay below sharedPreferences, because properties initialize in declaration order and
     * isDebugEnabled() reads that field.
     */
    private val _showDebugButtonLiveData = MutableLiveData(isDebugEnabled())
    val showDebugButtonLiveData = _showDebugButtonLiveData as LiveData<Boolean>

    private val _showMessageLiveData = MutableLiveData<Int>()
    /**
     * Each Int posted to _showMessageLiveData is wrapped in a new Event.
     */
    val showMessageLiveData : LiveData<Event<Int>> = _showMessageLiveData.map { Event(it) }

    private val _removeAnimationsLiveData: MutableLiveData<Boolean> = MutableLiveData(animationRepository.removeAnimations())

    /**
     * The initial value is set before addSource, so the copy in the source callback always has a
     * non-null value to update. Only checked changes afterwards, and the first constructor
     * argument stays fixed.
     */
    val removeAnimationsLiveData: LiveData<RemoveAnimationsState> =
        MediatorLiveData<RemoveAnimationsState>().apply {
            // Initial state
            value = RemoveAnimationsState(
                    !animationRepository.systemSettingsSupportRemoveAnimations,
                    animationRepository.removeAnimations()
            )
            addSource(_removeAnimationsLiveData) {
                value = value?.copy(
                        checked = it
                )
            }
        }

    init {
        // MediatorLiveData observes its sources only while it is active, so clearNavigation reacts
        // to status changes only while something observes it.
        _clearNavigation.addSource(userStatus, updateClearNavigation)
    }

    private fun enableDebugMode() {
        _showDebugButtonLiveData.value = true
        _showMessageLiveData.value = R.string.settings_debug_enabled
        sharedPreferences.edit {
            putBoolean("debug_mode", true)
        }
    }

    private fun isDebugEnabled(): Boolean {
        return sharedPreferences.getBoolean("debug_mode", false)
    }

    private fun onLinkClicked(link: Link) {
        _showLink.value = Event(link.url)
    }

    private fun shouldShowLink(link: Link): Boolean {
        // A link is shown only when both its title and its URL are non-empty.
        return link.title.isNotEmpty() && link.url.isNotEmpty()
    }

    fun logout() {
        // The push token deletion runs in viewModelScope and is not awaited, so the logout steps
        // below do not wait for it.
        viewModelScope.launch {
            deletePushTokenUseCase.execute()
        }
        // Set before userManager.logout() so that status changes caused by the logout pass the
        // observer's guard.
        isLoggingOut = true
        pinInput.deletePin()
        userManager.logout()
    }

    fun onLink1Clicked() {
        onLinkClicked(buildConfiguration.link1)
    }

    fun onLink2Clicked() {
        onLinkClicked(buildConfiguration.link2)
    }

    fun onLink3Clicked() {
        onLinkClicked(buildConfiguration.link3)
    }

    fun onRemoveAnimationsSwitchChanged(value: Boolean) {
        animationRepository.setRemoveAnimations(value)
        // Reads the value back from the repository instead of echoing the argument, so the switch
        // shows what the repository reports.
        _removeAnimationsLiveData.value = animationRepository.removeAnimations()
    }

    fun requestDebugMode() {
        // Once debug mode is enabled, further taps are ignored.
        if (_showDebugButtonLiveData.value == true) return

        aboutClickCounter++

        if (aboutClickCounter >= 10) {
            enableDebugMode()
        }
    }

    companion object
}
