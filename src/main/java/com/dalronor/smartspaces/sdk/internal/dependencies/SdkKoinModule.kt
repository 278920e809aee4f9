/*
 * Builds the Koin module that maps the SDK's public controller and manager interfaces to their
 * internal implementations and the use cases they call. Most entries are singles, built on first
 * request and then shared. For example, the single UserManagerImpl also answers for UserManager
 * and InternalUserManager, and both status objects read its userStatusObservable. The
 * parameterised factories build a new object on each request from caller-supplied values plus
 * shared singles. The lazy UserManager lookup in the Tapkey callbacks breaks the one dependency
 * cycle.
 */
package com.dalronor.smartspaces.sdk.internal.dependencies

import android.content.Context
import com.dalronor.libs.time.AndroidTimeProvider
import com.dalronor.libs.time.Time
import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.smartspaces.backend.BackendBookingRepository
import com.dalronor.smartspaces.backend.BackendInterface
import com.dalronor.smartspaces.backend.model.Statistics
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.LogoutTapkeyUseCase
import com.dalronor.smartspaces.sdk.AccessPointController
import com.dalronor.smartspaces.sdk.AuthenticationController
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.GraphQl
import com.dalronor.smartspaces.sdk.InternalUserManager
import com.dalronor.smartspaces.sdk.IotDeviceController
import com.dalronor.smartspaces.sdk.TapController
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartspaces.sdk.internal.AccessPointControllerImpl
import com.dalronor.smartspaces.sdk.internal.BlueIdActivityLifecycleCallbacks
import com.dalronor.smartspaces.sdk.internal.LooperWrapper
import com.dalronor.smartspaces.sdk.internal.OnMagnetoTap
import com.dalronor.smartspaces.sdk.internal.RefreshAuthTokenLifecycleCallbacks
import com.dalronor.smartspaces.sdk.internal.RefreshHandler
import com.dalronor.smartspaces.sdk.internal.Refreshable
import com.dalronor.smartspaces.sdk.internal.TapkeyActivityLifecycleCallbacksImpl
import com.dalronor.smartspaces.sdk.internal.authentication.AuthenticationControllerImpl
import com.dalronor.smartspaces.sdk.internal.ble.gatt.GattManager
import com.dalronor.smartspaces.sdk.internal.booking.BookingManagerImpl
import com.dalronor.smartspaces.sdk.internal.booking.BookingMapper
import com.dalronor.smartspaces.sdk.internal.booking.BookingMapperImpl
import com.dalronor.smartspaces.sdk.internal.graphql.GraphQlImpl
import com.dalronor.smartspaces.sdk.internal.iot.GetIotDeviceDetailsUseCase
import com.dalronor.smartspaces.sdk.internal.iot.IotDeviceControllerImpl
import com.dalronor.smartspaces.sdk.internal.iot.IotDeviceControllerStatus
import com.dalronor.smartspaces.sdk.internal.iot.SetIotDeviceStateUseCase
import com.dalronor.smartspaces.sdk.internal.tap.AwaitAllReady
import com.dalronor.smartspaces.sdk.internal.tap.AwaitClosestUnit
import com.dalronor.smartspaces.sdk.internal.tap.TapControllerImpl
import com.dalronor.smartspaces.sdk.internal.unit.UnitControllerImpl
import com.dalronor.smartspaces.sdk.internal.unit.UnitControllerImplStatus
import com.dalronor.smartspaces.sdk.internal.unit.UnitParser
import com.dalronor.smartspaces.sdk.internal.unit.opener.FindScanStep
import com.dalronor.smartspaces.sdk.internal.unit.opener.OpenerFactory
import com.dalronor.smartspaces.sdk.internal.usermanager.PostLogin
import com.dalronor.smartspaces.sdk.internal.usermanager.PostLoginImpl
import com.dalronor.smartspaces.sdk.internal.usermanager.PostLogout
import com.dalronor.smartspaces.sdk.internal.usermanager.PostLogoutImpl
import com.dalronor.smartspaces.sdk.internal.usermanager.UserManagerImpl
import com.dalronor.smartspaces.sdk.model.IotUnit
import com.dalronor.util.koin.DependencyReload
import org.koin.core.module.Module
import org.koin.dsl.binds
import org.koin.dsl.module
import androidx.work.WorkManager
import com.dalronor.smartspaces.sdk.internal.graphql.MutateUseCase
import com.dalronor.smartspaces.sdk.internal.graphql.QueryUseCase

/**
 * Holds no state; each module() call returns a fresh Module whose definitions are instantiated
 * only when a Koin container resolves them.
 */
internal object SdkKoinModule {
    /**
     * Both arguments are captured by the UserManagerImpl lambda, so a container built from this
     * module keeps the values passed here.
     */
    fun module(dependencyReload: DependencyReload, isDebugApp: Boolean): Module = module {
        // Resolves Context on first request and keeps its Resources for OpenerFactory, which asks
        // for them via resources = get().
        single { this.get<Context>().resources }
        // Every unqualified Cancellation get() in this module, including both login and logout
        // cancellation, receives this one object.
        single { Cancellation() }
        // Reuses the BackendInterface instance as the booking repository; if that instance does
        // not implement BackendBookingRepository, the cast throws ClassCastException and this
        // resolution fails.
        single { this.get<BackendInterface>() as BackendBookingRepository }
        single<UnitController> {
            UnitControllerImpl(
                cancellation = get(),
                unitsObservable = get(),
                statusObservable = get(),
                backendBookingRepository = get(),
                getScanResultsUseCase = get(),
                getBleCalibrationUseCase = get(),
                unitParser = get(),
                getBlueIdSecureIdsUseCase = get(),
            )
        }
        single<BookingManager> {
            BookingManagerImpl(
                repository = get(),
                bookingMapper = get(),
                cancellation = get(),
                getBookingsUseCase = get(),
                removeBookingUseCase = get(),
                getBookableUnitsUseCase = get(),
                getScheduleUseCase = get(),
                createBookingUseCase = get(),
                getBookableParametersUseCase = get()
            )
        }
        // Resolving this first instantiates UserManagerImpl, because it reads userStatusObservable
        // from InternalUserManager.
        single {
            UnitControllerImplStatus(
                userStatusObservable = get<InternalUserManager>().userStatusObservable,
                getBlueIdStatusUseCase = get(),
                getBleScanStatusUseCase = get(),
                stopBleScanningUseCase = get(),
                startBleScanningUseCase = get()
            )
        }
        // The binds call makes one UserManagerImpl answer for UserManagerImpl, UserManager and
        // InternalUserManager. Because postLogin and postLogout are factories, this single
        // receives its own fresh instances of both.
        single<UserManagerImpl> {
            UserManagerImpl(
                backendInterface = get(),
                loginCancellation = get(),
                logoutCancellation = get(),
                destroyBlueIdUseCase = get(),
                dependencyReload = dependencyReload,
                usernamePasswordLoginUseCase = get(),
                oAuthLoginUseCase = get(),
                externalTokenLoginUseCase = get(),
                changePasswordUseCase = get(),
                logoutUserUseCase = get(),
                postLogin = get(),
                postLogout = get(),
                isDebugApp = isDebugApp,
            )
        } binds arrayOf(UserManager::class, InternalUserManager::class)
        // The single argument is resolved by the parameter type of GattManager's constructor.
        single { GattManager(get()) }
        // getUnits() is called once, and its result is registered under that call's return type,
        // so every get() of that type shares the same object.
        single { (get<BackendInterface>()).getUnits() }
        single { UnitParser() }
        single<AccessPointController> { AccessPointControllerImpl(get(), get()) }
        single<BookingMapper> { BookingMapperImpl(get(), get(), get()) }
        single {
            IotDeviceControllerStatus(
                userStatusObservable = get<InternalUserManager>().userStatusObservable
            )
        }
        // The explicit type argument makes Koin look up the IotDeviceControllerStatus definition
        // instead of inferring the type from the parameter.
        single<IotDeviceController> {
            IotDeviceControllerImpl(
                cancellation = get(),
                statusObservable = get<IotDeviceControllerStatus>(),
                getIotDeviceDetailsUseCase = get(),
                setIotDeviceStateUseCase = get(),
            )
        }
        single { QueryUseCase(get()) }
        single { MutateUseCase(get()) }
        single<GraphQl> { GraphQlImpl(queryUseCase = get(), mutateUseCase = get()) }
        // one instance serves both as TapController and as OnMagnetoTap
        val tapControllerImpl = TapControllerImpl()
        single<TapController> { tapControllerImpl }
        single<OnMagnetoTap> { tapControllerImpl }
        // An anonymous object with no overrides, so it compiles only if every LooperWrapper member
        // has a default implementation.
        single<LooperWrapper> { object : LooperWrapper {} }
        single<Refreshable> { RefreshHandler(get()) }
        single<AuthenticationController> { AuthenticationControllerImpl(getQrCodesUseCase = get()) }
        single {
            OpenerFactory(
                backendInterface = get(),
                cancellation = get(),
                gattManager = get(),
                resources = get(),
                openBlueIdUseCase = get(),
                getUserDeviceIdUseCase = get(),
            )
        }
        // cancellation, observable and callback are passed in as parameters by the caller
        factory { (cancel: Cancellation, optional: ObservableData<*>, callback: () -> Unit) ->
            AwaitAllReady(
                cancellation = cancel,
                unitsObservable = optional,
                userStatusObservable = get<InternalUserManager>().userStatusObservable,
                statusObservable = get(),
                callback = callback
            )
        }
        // A new AwaitClosestUnit is built per request. The caller's parametersOf values are
        // destructured by position, so they must be given as actuatorId, cancellation, callback,
        // in that order.
        factory { (actuatorId: String, cancel: Cancellation, callback: (IotUnit?) -> Unit) ->
            AwaitClosestUnit(
                actuatorId = actuatorId,
                cancellation = cancel,
                unitParser = get(),
                unitsObservable = get(),
                handlerProvider = get(),
                findFirstBleScanUseCase = get(),
                getBleCalibrationUseCase = get(),
                callback = callback
            )
        }
        // Builds one FindScanStep per unit and Statistics pair passed by the caller; openerFactory
        // is the shared single.
        factory { (iotUnit: IotUnit, statistic: Statistics) ->
            FindScanStep(
                unit = iotUnit,
                statistics = statistic,
                openerFactory = get(),
                findFirstBleScanUseCase = get(),
                isScanResultTimedOut = get()
            )
        }

        single { GetIotDeviceDetailsUseCase(get()) }
        single { SetIotDeviceStateUseCase(get()) }
        // AndroidTimeProvider is an object, so this returns that same instance rather than
        // constructing one.
        single<Time.TimeProvider> { AndroidTimeProvider }

        // Factory, so each resolution, including the one inside UserManagerImpl, gets a new
        // PostLoginImpl; its five arguments are resolved by constructor parameter type.
        factory<PostLogin> { PostLoginImpl(get(), get(), get(), get(), get()) }
        factory<PostLogout> {
            // dependencies are resolved in this order; the context is passed first
            val logoutTapkeyUseCase: LogoutTapkeyUseCase = get()
            val manager: WorkManager = get()
            val tapkeyCallbacks: TapkeyActivityLifecycleCallbacksImpl = get()
            val refreshAuthTokenCallbacks: RefreshAuthTokenLifecycleCallbacks = get()
            val blueIdCallbacks: BlueIdActivityLifecycleCallbacks = get()
            val context: Context = get()
            PostLogoutImpl(context, logoutTapkeyUseCase, manager, tapkeyCallbacks, refreshAuthTokenCallbacks, blueIdCallbacks)
        }

        // WorkManager.getInstance returns the process-wide WorkManager, so this single only caches
        // that reference for PostLogout.
        single { WorkManager.getInstance(get<Context>()) }
        // UserManager is wrapped in lazy because of a cycle. UserManagerImpl needs PostLogout,
        // PostLogout needs these callbacks, and these callbacks need UserManager. Resolving it
        // eagerly would recurse, so it is fetched on first use.
        single { TapkeyActivityLifecycleCallbacksImpl(get(), lazy { get<UserManager>() }, get()) }
        // Shared with PostLogout, which receives the same single through its blueIdCallbacks
        // get().
        single { BlueIdActivityLifecycleCallbacks(get(), get(), get()) }
        // Single, so PostLogout is handed the same callbacks object on every resolution.
        single { RefreshAuthTokenLifecycleCallbacks(get()) }
    }
}
