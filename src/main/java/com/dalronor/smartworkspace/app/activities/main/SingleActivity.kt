/*
 * SingleViewModel's screen drives the activity. A Main screen creates the NavController once and
 * sets its graph, while Login and Pin screens start result activities guarded by the routing set.
 * NonEmptyIconsData, built from the selected tab, supplies the bottom tabs and the top icons.
 * Tap-to-open events and door-search results both land on the doors tab's open screen.
 * onActivityResult frees the routing entry, finishes the app on a failed login or PIN, and opens a
 * door picked in the search.
 */
package com.dalronor.smartworkspace.app.activities.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.core.view.isVisible
import androidx.navigation.NavController
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navOptions
import at.kimba.smartspaces.R
import com.dalronor.core.LoginType
import com.dalronor.core.Navigator
import com.dalronor.core.TabType
import com.dalronor.core.permission.AppPermission
import com.dalronor.core.permission.PermissionActivity
import com.dalronor.doors.DoorsNavigationGraphDirections
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.smartspaces.sdk.model.Openable
import com.dalronor.smartworkspace.app.AppTabType
import com.dalronor.smartworkspace.app.activities.login.LoginResult
import com.dalronor.smartworkspace.app.activities.login.externalidentifier.ExternalIdentifierLoginActivity
import com.dalronor.smartworkspace.app.activities.login.internal.LoginActivity
import com.dalronor.smartworkspace.app.activities.login.oauth.ExternalOAuthLoginActivity
import com.dalronor.smartworkspace.app.activities.main.SingleViewModel.Screen
import com.dalronor.smartworkspace.app.activities.pin.PinActivity
import com.dalronor.smartworkspace.app.activities.pin.PinResult
import com.dalronor.smartworkspace.app.activities.pin.PinViewModel
import com.dalronor.smartworkspace.app.databinding.SingleActivityBinding
import com.dalronor.smartworkspace.app.screens.alarm.AlarmObserver
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * The launcher and main screen: the bottom tabs of the configuration over one navigation graph, the
 * top icons (QR code, door search, settings), the blocking loader; the login or the PIN when due,
 * the scanning permissions, tap-to-open and the door picked in the door search to the open screen.
 */
class SingleActivity : PermissionActivity(), NavGraphProvider {

    private lateinit var binding: SingleActivityBinding
    private val viewModel: SingleViewModel by viewModel { parametersOf(this, this) }
    private val iconsFactory: NonEmptyIconsData.Factory by inject()
    private val navigator: Navigator by inject()
    /**
     * Null until the first Main screen, so clicks on the top icons before then do nothing.
     */
    private var navController: NavController? = null
    /** The request codes of the login or PIN screen started and not yet returned. */
    private val routing = mutableSetOf<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SingleActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Menu item ids are destination ids (see showTabs); returning true lets the item show as
        // selected.
        binding.bottomTabs.setOnItemSelectedListener { item -> navigateToTab(item.itemId); true }
        binding.settings.setOnClickListener { navController?.let(navigator::toSettingsFragment) }
        binding.qrcode.setOnClickListener { navController?.navigate(R.id.qrCodeFragment) }
        binding.searchDoors.setOnClickListener {
            // Started by class name, so only the running app has to hold the class; the picked
            // unit returns under REQUEST_DOOR_SEARCH.
            @Suppress("DEPRECATION")
            startActivityForResult(Intent().setClassName(this, DOOR_SEARCH_ACTIVITY), REQUEST_DOOR_SEARCH)
        }

        // schedules the local alarms of the backend's alarms while the app is in the foreground
        get<AlarmObserver>()
        viewModel.screen.observe(this, ::show)
        iconsFactory.create(viewModel.selectedTab).observe(this) { icons ->
            showTabs(icons.tabs)
            binding.qrcode.isVisible = icons.qrcode
            binding.searchDoors.isVisible = icons.searchDoors
            binding.settings.isVisible = icons.settings
        }
        viewModel.tapToOpen.observe(this) { event -> event.consume { openDoor(it) } }
        // The emitted value is used as an Intent action; null starts nothing.
        viewModel.settingsToSwitchOn.observe(this) { action -> action?.let { startActivity(Intent(it)) } }
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    /**
     * Creates the nav host first when none exists, through mainNavController.
     */
    override fun provideNavGraph(): NavGraph = mainNavController().navInflater.inflate(R.xml.nav_graph)

    private fun show(screen: Screen) {
        val main = screen is Screen.Main
        // The loader shows for a Loading screen and also over a Main screen that is still loading.
        binding.loading.isVisible = screen is Screen.Loading || (screen is Screen.Main && screen.loading)
        binding.bottomTabs.isVisible = main
        binding.navHostContainer.isVisible = main
        viewModel.onMainScreenShown(main)
        when (screen) {
            is Screen.Main -> {
                // Later Main screens reuse the controller, so the graph is set once per activity
                // instance.
                if (navController == null) navController = mainNavController().also(::setUpNavigation)
                // Requested on each show of a loaded Main screen.
                if (!screen.loading) requestPermission(AppPermission.scanning())
            }
            is Screen.Login -> routeToLogin(screen.loginType)
            is Screen.Pin -> routeToPin(screen.register)
            Screen.Loading -> Unit
        }
    }

    /** The login screen of [loginType]; leaving it without logging in closes the app. */
    @Suppress("DEPRECATION")
    private fun routeToLogin(loginType: LoginType) {
        // add returns false while a login screen is still open, so repeated Login screens do not
        // stack a second one.
        if (!routing.add(REQUEST_LOGIN)) return
        when (loginType) {
            LoginType.Internal -> startActivityForResult(Intent(this, LoginActivity::class.java), REQUEST_LOGIN)
            LoginType.External.Token -> ExternalIdentifierLoginActivity.startForResult(this)
            LoginType.External.OAuth -> startActivityForResult(Intent(this, ExternalOAuthLoginActivity::class.java), REQUEST_LOGIN)
        }
    }

    /** The PIN screen, registering when [register], else verifying; its result goes to [SingleViewModel.onPinResult]. */
    @Suppress("DEPRECATION")
    private fun routeToPin(register: Boolean) {
        if (!routing.add(REQUEST_PIN)) return
        val mode = if (register) PinViewModel.Modes.REGISTER else PinViewModel.Modes.VERIFY
        startActivityForResult(PinActivity.createIntent(this, mode), REQUEST_PIN)
    }

    private fun mainNavController(): NavController {
        // An existing host, such as one the fragment manager restored, is reused; a new one is
        // committed with commitNow so its navController is usable on return.
        val host = supportFragmentManager.findFragmentById(R.id.navHostContainer) as NavHostFragment?
            ?: NavHostFragment().also {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.navHostContainer, it)
                    .setPrimaryNavigationFragment(it)
                    .commitNow()
            }
        return host.navController
    }

    private fun setUpNavigation(controller: NavController) {
        // Added before the graph is set, so the start destination set by the graph also checks its
        // tab. The tab is matched through the destination's hierarchy, so a destination nested in
        // a tab's graph, such as the doors graph, still selects that tab.
        controller.addOnDestinationChangedListener { _, destination, _ ->
            val tab = viewModel.tabs.firstOrNull { tab -> destination.hierarchy.any { it.id == tab.destinationId } }
            if (tab != null) {
                binding.bottomTabs.menu.findItem(tab.destinationId)?.isChecked = true
                viewModel.onTabShown(tab.destinationId)
            }
        }
        controller.graph = viewModel.navGraph()
    }

    private fun showTabs(tabs: List<TabType>) {
        val menu = binding.bottomTabs.menu
        // Rebuilds only when the ids or their order differ, such as when the alarm tab appears or
        // disappears. Rebuilding clears the checked item, which the last line restores.
        if (menu.size() == tabs.size && tabs.indices.all { menu.getItem(it).itemId == tabs[it].destinationId }) return
        menu.clear()
        tabs.forEachIndexed { index, tab ->
            menu.add(Menu.NONE, tab.destinationId, index, tab.getDisplayName(this)).setIcon(tab.drawableResId)
        }
        viewModel.selectedTab.value?.let { menu.findItem(it.destinationId)?.isChecked = true }
    }

    private fun navigateToTab(destinationId: Int) {
        val controller = navController ?: return
        // Reselecting the tab that holds the current destination keeps its back stack as it is.
        if (controller.currentDestination?.hierarchy?.any { it.id == destinationId } == true) return
        val tab = viewModel.tabs.firstOrNull { it.destinationId == destinationId } ?: return
        // Pops to the graph's start while saving the left tab's stack, then restores the target
        // tab's saved stack, so each tab returns to where it was left.
        controller.navigate(destinationId, null, navOptions {
            popUpTo(controller.graph.startDestinationId) { saveState = true }
            launchSingleTop = true
            restoreState = true
        })
        // Then follows any extra directions the tab starts with; every AppTabType has none.
        tab.startNavDirections?.let(controller::navigate)
    }

    /** The open screen of the doors tab for [openable]. */
    private fun openDoor(openable: Openable, unitId: String? = null) {
        val controller = navController ?: return
        // Switches to the doors tab first, so the open screen is pushed on that tab's stack.
        navigateToTab(AppTabType.Doors.destinationId)
        // unitId is null for tap-to-open and is the unit's id for a door-search result.
        controller.navigate(DoorsNavigationGraphDirections.toOpenDoorFragment(openable, unitId))
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        // Frees the request code so the next Login or Pin screen can route again.
        routing.remove(requestCode)
        // Any login screen's result code is read through
        // ExternalIdentifierLoginActivity.getResult; a FAILED result closes the app.
        if (requestCode == REQUEST_LOGIN && ExternalIdentifierLoginActivity.getResult(resultCode) == LoginResult.FAILED) finish()
        if (requestCode == REQUEST_PIN) PinActivity.getResult(resultCode).let { result ->
            viewModel.onPinResult(result)
            // The view model gets the PIN result before a FAILED one closes the app.
            if (result == PinResult.FAILED) finish()
        }
        if (requestCode == REQUEST_DOOR_SEARCH && resultCode == Activity.RESULT_OK) {
            // A result without an IotUnit under EXTRA_IOT_UNIT opens nothing.
            @Suppress("DEPRECATION")
            (data?.getSerializableExtra(EXTRA_IOT_UNIT) as IotUnit?)?.let { openDoor(it, it.id) }
        }
    }

    private companion object {
        const val DOOR_SEARCH_ACTIVITY = "com.dalronor.doors.search.DoorSearchActivity"
        const val REQUEST_DOOR_SEARCH = 7
        /** ExternalIdentifierLoginActivity's request code, which the other login screens share. */
        const val REQUEST_LOGIN = 6
        const val REQUEST_PIN = 8
        const val EXTRA_IOT_UNIT = "iot_unit"
    }
}
