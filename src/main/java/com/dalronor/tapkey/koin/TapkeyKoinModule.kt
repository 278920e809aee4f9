/*
 * Registers the Koin bindings for the Tapkey integration. A facade is built from services of a
 * TapkeyServiceFactory plus a shared BLE advertising parser, and the opening, login, logout, token
 * and trust-polling use cases are built on that facade. allModules joins this module with
 * NonMockableTapkeyDependencies.module(application). Types resolved with get() that are not
 * defined here, such as TapkeyServiceFactory, must come from a module loaded alongside, or Koin
 * fails when it resolves them.
 */
package com.dalronor.tapkey.koin

import android.app.Application
import auth.TapkeyAccessTokenRefreshHandler
import ble.BleAdvertisingFormatBuilder
import ble.BleAdvertisingParser
import com.dalronor.smartspaces.domain.accesspoint.internal.TapKeyOpeningProvider
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.IsTapkeyUserLoggedInUseCase
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.LoginTapkeyUseCase
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.LogoutTapkeyUseCase
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.UpdateTapkeyAccessTokenUseCase
import com.dalronor.smartspaces.domain.internal.bluetooth.BleServiceId
import com.dalronor.tapkey.internal.PollTapkeyTrustServiceUseCase
import com.dalronor.tapkey.internal.PollTapkeyTrustServiceUseCaseImpl
import com.dalronor.tapkey.internal.TapKeyOpeningProviderImpl
import com.dalronor.tapkey.internal.TapkeyAccessTokenRefreshHandlerImpl
import com.dalronor.tapkey.internal.facade.TapkeyFacade
import com.dalronor.tapkey.internal.facade.TapkeyFacadeImpl
import com.dalronor.tapkey.internal.open.OpenTapkeyUseCase
import com.dalronor.tapkey.internal.open.OpenTapkeyUseCaseImpl
import com.dalronor.tapkey.internal.user.GetLoggedInTapkeyUserUseCase
import com.dalronor.tapkey.internal.user.GetLoggedInTapkeyUserUseCaseImpl
import com.dalronor.tapkey.internal.user.login.IsTapkeyUserLoggedInUseCaseImpl
import com.dalronor.tapkey.internal.user.login.LoginTapkeyUseCaseImpl
import com.dalronor.tapkey.internal.user.logout.LogoutTapkeyUseCaseImpl
import com.dalronor.tapkey.internal.user.update.UpdateTapkeyAccessTokenUseCaseImpl
import org.koin.core.module.Module
import org.koin.dsl.module
import tapkey.TapkeyServiceFactory

object TapkeyKoinModule {

    /**
     * Koin's Module plus Module operator yields a two-element list, ready to pass to the Koin
     * start-up call.
     */
    fun allModules(application: Application): List<Module> {
        return module() + NonMockableTapkeyDependencies.module(application)
    }

    private fun module(): Module = module {
        // The facade wraps the services of the Tapkey service factory and the shared advertising parser
        factory<TapkeyFacade> {
            // Each facade resolution resolves the service factory and reads four of its services,
            // so a new facade wraps whatever instances the factory exposes at that moment.
            val tapkeyServiceFactory: TapkeyServiceFactory = get()
            TapkeyFacadeImpl(
                tapkeyServiceFactory.bleLockCommunicator,
                tapkeyServiceFactory.userManager,
                tapkeyServiceFactory.commandExecutionFacade,
                get(),
                tapkeyServiceFactory.notificationManager,
            )
        }
        // As a single, one parser instance is shared by every facade. Its format lists only the
        // Tapkey BLE service UUID.
        single<BleAdvertisingParser> {
            val tapkeyBleAdvertisingFormat = BleAdvertisingFormatBuilder()
                .addServiceUuid(BleServiceId.Tapkey.uuid.toString())
                .build()
            tapkeyBleAdvertisingFormat.advertisingParser
        }

        // Factory bindings give each get() a new instance.
        factory<OpenTapkeyUseCase> { OpenTapkeyUseCaseImpl(get()) }

        // Single, so everyone resolving the refresh handler gets the same instance for the
        // lifetime of the Koin context.
        single<TapkeyAccessTokenRefreshHandler> { TapkeyAccessTokenRefreshHandlerImpl(get()) }

        factory<TapKeyOpeningProvider> { TapKeyOpeningProviderImpl(get(), get()) }

        // The getTapkeyAccessToken argument is resolved by its constructor parameter type, which
        // no binding in this module provides.
        factory<LoginTapkeyUseCase> {
            LoginTapkeyUseCaseImpl(
                tapkeyFacade = get(),
                isTapkeyUserLoggedInUseCase = get(),
                getTapkeyAccessToken = get(),
            )
        }
        // Logout and token update both depend on GetLoggedInTapkeyUserUseCase, bound a few lines
        // below; Koin resolves it lazily, so the order of declarations does not matter.
        factory<LogoutTapkeyUseCase> { LogoutTapkeyUseCaseImpl(tapkeyFacade = get(), getLoggedInTapkeyUserUseCase = get()) }
        factory<IsTapkeyUserLoggedInUseCase> { IsTapkeyUserLoggedInUseCaseImpl(get()) }
        factory<GetLoggedInTapkeyUserUseCase> { GetLoggedInTapkeyUserUseCaseImpl(tapkeyFacade = get()) }

        factory<UpdateTapkeyAccessTokenUseCase> {
            UpdateTapkeyAccessTokenUseCaseImpl(
                tapkeyFacade = get(),
                getLoggedInTapkeyUserUseCase = get(),
                getTapkeyAccessToken = get(),
            )
        }

        factory<PollTapkeyTrustServiceUseCase> { PollTapkeyTrustServiceUseCaseImpl(get()) }
    }
}
