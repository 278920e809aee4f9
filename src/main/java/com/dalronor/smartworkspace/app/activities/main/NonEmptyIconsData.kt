package com.dalronor.smartworkspace.app.activities.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.dalronor.apollo.alarm.AlarmQuery
import com.dalronor.core.BuildConfiguration
import com.dalronor.core.TabType
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.AppTabType
import com.dalronor.smartworkspace.app.activities.pin.PinInput
import com.dalronor.smartworkspace.app.utils.LockedState

/**
 * The icons of the main screen for the selected tab: the bottom tabs, of which the alarm tab shows
 * only while there are alarms, and the top icons, shown only on the tabs listed in
 * tabsEligibleShowingTopBarIcons while a user is logged in and the PIN is not due: the QR code with
 * QR-code authentication, the door search on the doors tab, the settings always.
 */
class NonEmptyIconsData private constructor(
    private val buildConfiguration: BuildConfiguration,
    private val userManager: UserManager,
    private val pinInput: PinInput,
    private val lockedState: LockedState,
    private val alarms: LiveData<AlarmQuery.Data>,
    private val selectedTab: LiveData<TabType>
) : MediatorLiveData<NonEmptyIconsData.Icons>() {

    data class Icons(
        val tabs: List<TabType>,
        val qrcode: Boolean,
        val searchDoors: Boolean,
        val settings: Boolean
    )

    init {
        addSource(alarms) { update() }
        addSource(selectedTab) { update() }
        addSource(userManager.statusLiveData) { update() }
        update()
    }

    private fun update() {
        val hasAlarms = alarms.value?.viewer?.alarms?.nodes?.any { it != null } == true
        val tabs = buildConfiguration.tabs.filter { it != AppTabType.Alarm || hasAlarms }
        val tab = selectedTab.value
        val showTopIcons = tab != null && tab in buildConfiguration.tabsEligibleShowingTopBarIcons &&
            userManager.statusLiveData.value == UserManager.Status.Ready &&
            !(pinInput.usePinInput() && lockedState.isLocked)
        value = Icons(
            tabs = tabs,
            qrcode = showTopIcons && buildConfiguration.isQrCodeAuthenticationEnabled,
            searchDoors = showTopIcons && tab == AppTabType.Doors,
            settings = showTopIcons
        )
    }

    class Factory(
        private val buildConfiguration: BuildConfiguration,
        private val userManager: UserManager,
        private val pinInput: PinInput,
        private val lockedState: LockedState,
        private val alarms: LiveData<AlarmQuery.Data>
    ) {
        fun create(selectedTab: LiveData<TabType>) =
            NonEmptyIconsData(buildConfiguration, userManager, pinInput, lockedState, alarms, selectedTab)
    }
}
