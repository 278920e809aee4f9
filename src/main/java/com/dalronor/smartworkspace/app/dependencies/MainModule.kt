/*
 * Builds the app's main Koin dependency graph: Android system services, the shared SDK and the
 * controllers it exposes, app-wide state holders and the screen view models. Invoking a MainModule
 * on a Koin Module adds all of these definitions to that module. `single` entries are created once
 * on first lookup and then shared, `factory` entries build a new instance on every lookup, and
 * `viewModel` entries are handed to the Android view model machinery. Each `get()` is resolved by
 * the type the constructor expects, so every such type must be registered somewhere in the graph.
 */
package com.dalronor.smartworkspace.app.dependencies

import android.app.Activity
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.location.LocationManager
import android.os.Handler

import com.dalronor.alarms.AlarmScheduler
import com.dalronor.core.BluetoothError
import com.dalronor.core.BuildConfiguration
import com.dalronor.core.NavBarState
import com.dalronor.core.Navigator
import com.dalronor.core.message.MessagePresenter
import com.dalronor.core.permission.PermissionHelper
import com.dalronor.core.screen.webview.WebViewViewModel
import com.dalronor.push.PushNotificationController
import com.dalronor.smartspaces.sdk.AccessPointController
import com.dalronor.smartspaces.sdk.AuthenticationController
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.GraphQl
import com.dalronor.smartspaces.sdk.IotDeviceController
import com.dalronor.smartspaces.sdk.SmartSpacesSdk
import com.dalronor.smartspaces.sdk.TapController
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartworkspace.app.activities.login.externalidentifier.ExternalIdentifierLoginViewModel
import com.dalronor.smartworkspace.app.activities.login.internal.UsernameViewModel
import com.dalronor.smartworkspace.app.activities.login.oauth.ExternalOAuthLoginViewModel
import com.dalronor.smartworkspace.app.activities.main.NonEmptyIconsData
import com.dalronor.smartworkspace.app.activities.main.SingleViewModel
import com.dalronor.smartworkspace.app.activities.pin.AuthorizationPinDataSource
import com.dalronor.smartworkspace.app.activities.pin.PinInput
import com.dalronor.smartworkspace.app.activities.pin.PinViewModel
import com.dalronor.smartworkspace.app.bluetooth.BluetoothEnabledLiveData
import com.dalronor.smartworkspace.app.location.LocationEnabledLiveData
import com.dalronor.smartworkspace.app.screens.alarm.AlarmDataSource
import com.dalronor.smartworkspace.app.screens.alarm.AlarmObserver
import com.dalronor.smartworkspace.app.screens.alarm.AlarmViewModel
import com.dalronor.smartworkspace.app.screens.alarm.NotificationWrapper
import com.dalronor.smartworkspace.app.screens.password.ChangePasswordViewModel
import com.dalronor.smartworkspace.app.screens.settings.SettingsViewModel
import com.dalronor.smartworkspace.app.utils.LifecycleHandlerFactory
import com.dalronor.smartworkspace.app.utils.LockedState
import com.dalronor.smartworkspace.app.utils.LoginTracker

import holder.AppModuleHolder

import context.ResourceContext

import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.parameter.parametersOf

/**
 * The build configuration given here is registered as a singleton and is also read directly when
 * the alarm scheduler is wired.
 */
internal class MainModule(private val buildConfiguration: BuildConfiguration) : Function1<Module, Unit> {

    /**
     * Must run in a Koin setup that has declared an Android context, because androidContext() and
     * androidApplication() fail without one.
     */
    override fun invoke(module: Module) {
        with(module) {

            // The cast to the concrete manager type throws on first lookup if the system returns
            // no service for this name.
            single { androidContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager }

            single { androidContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager }

            single { androidContext().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager }

            single { buildConfiguration }

            single { ResourceContext(androidContext()) }

            single { androidContext().resources }

            single { BluetoothEnabledLiveData(androidApplication(), get()) }

            single { LocationEnabledLiveData(androidApplication(), get()) }

            // The SDK is a single shared instance, while the controller entries below are
            // factories: each lookup reads the property or calls the getter on that SDK again
            // instead of keeping its own copy.
            single { SmartSpacesSdk(get(), androidContext()) }

            factory { get<SmartSpacesSdk>().bookingManager }

            factory { get<SmartSpacesSdk>().getUnitController() }

            factory { get<SmartSpacesSdk>().getUserManager() }

            factory { get<SmartSpacesSdk>().getDeviceController() }

            factory { get<SmartSpacesSdk>().getGraphQl() }

            factory { get<SmartSpacesSdk>().tapController }

            factory { get<SmartSpacesSdk>().authenticationController }

            factory { get<SmartSpacesSdk>().accessPointController }

            factory { get<SmartSpacesSdk>().pushNotificationController }

            // A factory, so each consumer gets its own data source built over the shared
            // dependencies.
            factory { AuthorizationPinDataSource(get(), get()) }

            single { PinInput(get()) }

            single { LockedState() }

            single { androidContext().packageManager }

            single { LoginTracker(get()) }

            single { LifecycleHandlerFactory(get()) }

            // A new Handler is built on each lookup, and every one posts to the main thread's
            // looper.
            factory { Handler(androidContext().mainLooper) }

            // The scheduler's dependency is looked up with the production-build flag as a Koin
            // parameter, so that definition must accept one parameter. The flag is read once, when
            // this singleton is first created.
            single { AlarmScheduler(get { parametersOf(buildConfiguration.buildTypeConfiguration.isProductionBuild) }) }

            single { AlarmDataSource(get(), buildConfiguration) }

            single { AlarmObserver(get()) }

            factory { NonEmptyIconsData.Factory(get()) }

            single { NotificationWrapper(get()) }

            single { NavBarState() }

            // The six `get()` calls are resolved by the types of the constructor's parameters, in
            // the same order as those parameters.
            viewModel { SingleViewModel(get(), get(), get(), get(), get(), get()) }

            viewModel { UsernameViewModel(get(), get()) }

            viewModel { ExternalOAuthLoginViewModel(get(), get()) }

            viewModel { ExternalIdentifierLoginViewModel(get()) }

            // If a constructor parameter is added here, its type must also be registered in the
            // graph, or creating the view model fails at runtime.
            viewModel { PinViewModel(get(), get(), get(), get(), get(), get(), get()) }

            viewModel { SettingsViewModel(get(), get(), get(), get(), get()) }

            // A factory, so each screen that asks for BluetoothError gets a separate instance.
            factory { BluetoothError(get(), get()) }

            viewModel { ChangePasswordViewModel(get()) }

            viewModel { WebViewViewModel(get(), get()) }

            viewModel { AlarmViewModel(get(), get(), get(), get(), get(), get()) }

            single { AppModuleHolder.IconsFactory() }

            single { Navigator(get()) }

            single { MessagePresenter() }

            // The caller must pass its Activity as a parameter, for example get {
            // parametersOf(activity) }. A new helper is built on each lookup and tied to the
            // activity that was passed in.
            factory { (activity: Activity) -> PermissionHelper(activity, get()) }
        }
    }
}
