/*
 * Builds the SDK's dependency container from the factory's modules plus the extra modules, then
 * wraps each resolved SDK service in a decorator that callers keep across reloads. When
 * onReloadDependencies is called, the current container is closed and a new one is built. Each
 * decorator is then pointed at the new container's instances, so references handed out before the
 * reload stay usable. The decorator set is fixed at construction; reloads replace what the
 * decorators wrap, not the decorators themselves.
 */
package com.dalronor.smartspaces.sdk.internal.dependencies

import com.dalronor.push.PushNotificationController
import com.dalronor.smartspaces.sdk.AccessPointController
import com.dalronor.smartspaces.sdk.AuthenticationController
import com.dalronor.smartspaces.sdk.BookingManager
import com.dalronor.smartspaces.sdk.GraphQl
import com.dalronor.smartspaces.sdk.IotDeviceController
import com.dalronor.smartspaces.sdk.TapController
import com.dalronor.smartspaces.sdk.UnitController
import com.dalronor.smartspaces.sdk.UserManager
import com.dalronor.smartspaces.sdk.internal.Refreshable
import com.dalronor.smartspaces.sdk.internal.decorator.AccessPointControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.AuthenticationControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.BookingManagerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.GraphQlDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.IotDeviceControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.NullableAbstractDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.PushNotificationControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.RefreshHandlerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.TapControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.UnitControllerDecorator
import com.dalronor.smartspaces.sdk.internal.decorator.UserManagerDecorator
import com.dalronor.util.koin.DependencyReload
import com.dalronor.util.koin.KoinModulesFactory
import com.dalronor.util.koin.Kointainer
import com.dalronor.util.koin.DalronorKoinComponent
import org.koin.dsl.koinApplication
import timber.log.Timber
import org.koin.core.module.Module

/**
 * Acts as the DependencyReload hook it hands to the module factory, so code inside the modules it
 * creates can trigger a rebuild of the whole container.
 */
internal class Kreator(
    private val koinModulesFactory: KoinModulesFactory,
    private val extraModules: List<Module>,
) : DalronorKoinComponent,
    DependencyReload {

    // Decorators whose delegates are swapped whenever the dependencies are reloaded
    @JvmField
    val decorators: Set<NullableAbstractDecorator<*>>

    /**
     * The container must exist before the decorators are built, because every decorator is filled
     * through getKoin(). Reversing these steps would resolve against no container.
     */
    init {
        Timber.d("init")
        reloadDependencies()

        // Only the push controller is looked up with getOrNull, so a setup without it still starts
        // and its decorator holds null. Every other get throws if its type has no definition.
        val pushNotificationController: PushNotificationController? = getKoin().getOrNull<PushNotificationController>()

        decorators = setOf(
            UserManagerDecorator(getKoin().get<UserManager>()),
            UnitControllerDecorator(getKoin().get<UnitController>()),
            BookingManagerDecorator(getKoin().get<BookingManager>()),
            IotDeviceControllerDecorator(getKoin().get<IotDeviceController>()),
            TapControllerDecorator(getKoin().get<TapController>()),
            GraphQlDecorator(getKoin().get<GraphQl>()),
            RefreshHandlerDecorator(getKoin().get<Refreshable>()),
            AuthenticationControllerDecorator(getKoin().get<AuthenticationController>()),
            AccessPointControllerDecorator(getKoin().get<AccessPointController>()),
            PushNotificationControllerDecorator(pushNotificationController)
        )
    }

    // Closes the current Koin container
    private fun gameOver() {
        Kointainer.close()
    }

    private fun insertKoin() {
        Timber.d("insertKoin")
        val koinApplication = koinApplication {
            // Passes this Kreator as the reload hook. The extra modules are appended after the
            // factory's list on every rebuild, not just the first one.
            modules(koinModulesFactory.createModules(this@Kreator) + extraModules)
        }
        Kointainer.init(koinApplication)
    }

    private fun reloadDependencies() {
        insertKoin()
    }

    /**
     * Order matters: the old container is closed first, then a new one is initialised, and only
     * then do the decorators swap.
     */
    override fun onReloadDependencies() {
        Timber.d("onReloadDependencies")
        gameOver()
        reloadDependencies()
        // Swapping before the rebuild would leave the decorators wrapping instances from the
        // closed container.
        decorators.forEach {
            it.swap(getKoin())
        }
    }
}
