/*
 * Builds the app's Koin dependency graph as two modules: one for the app's services, SDK
 * controllers, Android system services and view models, and one for the Firebase device token use
 * case. Each binding hands off to a definition object of type Function2<Scope, ParametersHolder,
 * T>, so the module body only picks each lifetime. Nothing is created here: Koin calls a
 * definition when its type is first requested, so the order of these lines does not decide the
 * order of construction.
 */
package com.dalronor.smartworkspace.app.dependencies

import com.dalronor.core.BuildConfiguration
import com.dalronor.smartworkspace.app.firebase.RegisterFirebaseDeviceTokenUseCase
import com.dalronor.smartworkspace.app.firebase.RegisterFirebaseDeviceTokenUseCaseImpl
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

object AppKoinModule {

    /**
     * buildConfiguration reaches only the definitions that take it as a constructor argument
     * (MainModuleDefinition4 and the two alarm definitions). Every other definition reads what it
     * needs from the scope.
     */
    private fun mainModule(buildConfiguration: BuildConfiguration): Module {
        return module {
            // A single keeps one instance per Koin container after the first get, while a factory
            // builds a new one on every get. The SDK-backed factories below therefore re-read the
            // SDK property each time.
            single(definition = LocationManagerDefinition)
            single(definition = NotificationManagerDefinition)
            factory(definition = BookingManagerDefinition)
            factory(definition = UnitControllerDefinition)
            factory(definition = UserManagerDefinition)
            factory(definition = IotDeviceControllerDefinition)
            factory(definition = GraphQlDefinition)
            factory(definition = TapControllerDefinition)
            factory(definition = AuthenticationControllerDefinition)
            factory(definition = AccessPointControllerDefinition)
            factory(definition = PushNotificationControllerDefinition)
            factory(definition = AuthorizationPinDataSourceDefinition)
            // PinInput is a single, but its AuthorizationPinDataSource comes from a factory. The
            // data source it receives on first creation stays with it, while other callers get new
            // data source instances.
            single(definition = PinInputDefinition)
            single(definition = LockedStateDefinition)
            single(definition = PackageManagerDefinition)
            single(definition = LoginTrackerDefinition)
            single(definition = LifecycleHandlerFactoryDefinition)
            factory(definition = HandlerDefinition)
            single(definition = MainModuleDefinition4(buildConfiguration))
            single(definition = MainModuleDefinition5)
            single(definition = MainModuleDefinition6)
            single(definition = MainModuleDefinition7)
            single(definition = MainModuleDefinition8)
            // One SDK serves the whole app; the controllers above are read from it on each get.
            single(definition = MainModuleDefinition9)
            single(definition = KeyguardManagerDefinition)
            single(definition = NavBarStateDefinition)
            factory(definition = BluetoothErrorDefinition)
            single(definition = NotificationWrapperDefinition)
            single(definition = AlarmDataSourceDefinition(buildConfiguration))
            single(definition = AlarmSchedulerDefinition(buildConfiguration))
            single(definition = AlarmObserverDefinition)
            factory(definition = NonEmptyIconsDataFactoryDefinition)
            factory(definition = MainModuleDefinition42)
            single(definition = MainModuleDefinition43)
            single(definition = MainModuleDefinition44)
            // PermissionActivity passes itself: parametersOf(activity).
            factory(definition = MainModuleDefinition45)
            // SingleActivity passes itself twice: parametersOf(activity, navGraphProvider).
            viewModel(definition = SingleViewModelDefinition)
            // These view models are created through Koin's view model support, which keeps one
            // instance per ViewModelStoreOwner rather than making one per get.
            viewModel(definition = SettingsViewModelDefinition)
            viewModel(definition = ChangePasswordViewModelDefinition)
            viewModel(definition = MainModuleDefinition40)
            viewModel(definition = UsernameViewModelDefinition)
            viewModel(definition = ExternalIdentifierLoginViewModelDefinition)
            viewModel(definition = ExternalOAuthLoginViewModelDefinition)
            // PinActivity passes the mode: parametersOf(PinViewModel.Modes).
            viewModel(definition = PinViewModelDefinition)
            // AlarmFragment passes the alarm to scroll to: parametersOf(scrollToItemId).
            viewModel(definition = MainModuleDefinition41)
        }
    }

    /**
     * Returns the main module first and the Firebase module second, both built from the same
     * buildConfiguration. Each call creates new Module objects.
     */
    fun modules(buildConfiguration: BuildConfiguration): List<Module> = listOf(
        mainModule(buildConfiguration),
        firebaseModule()
    )

    private fun firebaseModule() = module {
        // Bound to the interface type, so callers ask for RegisterFirebaseDeviceTokenUseCase. As a
        // factory, each request gets a new use case whose WorkManager and user manager are
        // resolved by type from the same container.
        factory<RegisterFirebaseDeviceTokenUseCase> {
            RegisterFirebaseDeviceTokenUseCaseImpl(
                workManager = get(),
                userManager = get()
            )
        }
    }
}
