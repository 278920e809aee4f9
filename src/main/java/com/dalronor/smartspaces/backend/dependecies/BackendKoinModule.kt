/*
 * Declares the backend's Koin definitions and hands them out, together with the
 * NonMockableBackendDependencies module, through allModules. Every definition is a single, so each
 * type gets one shared instance per Koin container, created when first requested, which means
 * declaration order inside the module does not matter. Constructor arguments are resolved by type
 * with get(), so only the parameter types have to match the constructors. Transport pieces come
 * first, then the observable data holders, then BackendInterfaceImpl and the repositories and data
 * sources that the domain layer looks up by interface.
 */
package com.dalronor.smartspaces.backend.dependecies

import com.apollographql.apollo.api.CustomTypeAdapter
import com.apollographql.apollo.api.ScalarType
import com.dalronor.smartspaces.backend.AuthenticationRepository
import com.dalronor.smartspaces.backend.BackendInterface
import com.dalronor.smartspaces.backend.BackendInterfaceImpl
import com.dalronor.smartspaces.backend.RefreshAuthToken
import com.dalronor.smartspaces.backend.accesspoint.AccessPointRepositoryImpl
import com.dalronor.smartspaces.backend.blueid.BlueIdBackendDataSourceImpl
import com.dalronor.smartspaces.backend.booking.BookingRepositoryImpl
import com.dalronor.smartspaces.backend.observables.ObservableAppSettings
import com.dalronor.smartspaces.backend.observables.ObservableAuthToken
import com.dalronor.smartspaces.backend.observables.ObservableBackendStatus
import com.dalronor.smartspaces.backend.observables.ObservableBlueIdSettings
import com.dalronor.smartspaces.backend.observables.ObservableBookings
import com.dalronor.smartspaces.backend.observables.ObservableRsaEncryption
import com.dalronor.smartspaces.backend.observables.ObservableUnits
import com.dalronor.smartspaces.backend.observables.ObservableUser
import com.dalronor.smartspaces.backend.observables.ObservableUserSettings
import com.dalronor.smartspaces.backend.register.DeviceConfigurationApiDataSourceImpl
import com.dalronor.smartspaces.backend.schedule.ScheduleRepositoryImpl
import com.dalronor.smartspaces.backend.transport.CallsCache
import com.dalronor.smartspaces.backend.transport.ObservableRetrofitCallFactory
import com.dalronor.smartspaces.backend.transport.ResponseErrorHandler
import com.dalronor.smartspaces.backend.transport.SecureHeadersInterceptor
import com.dalronor.smartspaces.backend.transport.ServerTimeInterceptor
import com.dalronor.smartspaces.backend.transport.graphql.GraphQlDataSource
import com.dalronor.smartspaces.backend.unit.UnitRepositoryImpl
import com.dalronor.smartspaces.backend.user.UserRepositoryImpl
import com.dalronor.smartspaces.domain.accesspoint.internal.AccessPointRepository
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdBackendDataSource
import com.dalronor.smartspaces.domain.booking.internal.BookingRepository
import com.dalronor.smartspaces.domain.device.internal.DeviceConfigurationApiDataSource
import com.dalronor.smartspaces.domain.schedule.internal.ScheduleRepository
import com.dalronor.smartspaces.domain.unit.internal.UnitRepository
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import okhttp3.CertificatePinner
import okhttp3.HttpUrl
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * The backend client in Koin: the observables over the REST calls, the HTTP stack
 * (NonMockableBackendDependencies), and the domain's repositories and data sources over them.
 * Gson, EncryptionRepository and KeyRepository come from EncryptionKoinModule, the Cancellation
 * from the SDK's module, the id stores from DataKoinModule.
 */
object BackendKoinModule {

    /**
     * Qualifier under which ObservableRsaEncryption is registered; a plain get() without it does
     * not resolve that definition.
     */
    val observableRsaEncryptionQualifier = named("observableRsaEncryption")

    /**
     * clientId goes only to this file's module, where AuthenticationRepository uses it; the URL,
     * pinner and GraphQL scalar adapters go only to NonMockableBackendDependencies.
     */
    fun allModules(
        baseHttpUrl: HttpUrl,
        clientId: String,
        certificatePinner: CertificatePinner,
        adapters: Map<ScalarType, CustomTypeAdapter<*>>
    ): List<Module> = listOf(
        module(clientId),
        NonMockableBackendDependencies.module(baseHttpUrl, certificatePinner, adapters)
    )

    private fun module(clientId: String) = module {
        // Registered only under the qualifier, so every consumer must name it.
        single(observableRsaEncryptionQualifier) { ObservableRsaEncryption(get(), get()) }
        single { ServerTimeInterceptor() }
        single { SecureHeadersInterceptor(observableRsaEncryption, get()) }
        single { ResponseErrorHandler() }
        single { CallsCache(get()) }
        single { ObservableRetrofitCallFactory(get(), get(), get()) }
        single { GraphQlDataSource(get()) }

        single { ObservableAuthToken(get(), get()) }
        single { ObservableUserSettings(get(), get(), get()) }
        single { ObservableUser(get(), get(), get()) }
        single { ObservableAppSettings(get(), get(), get()) }
        single { ObservableBlueIdSettings(get(), get()) }
        single { ObservableUnits(get(), get(), get(), get()) }
        single { ObservableBookings(get(), get(), get()) }
        single { ObservableBackendStatus(get(), get(), get(), get(), get()) }

        // Ten get() calls, one per constructor parameter, each matched by that parameter's
        // declared type.
        single<BackendInterface> { BackendInterfaceImpl(get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
        // bind also registers this same instance under RefreshAuthToken, so both lookups return
        // one object.
        single { AuthenticationRepository(clientId, get(), get(), get(), get(), get()) } bind RefreshAuthToken::class
        // get<BackendInterface>() pins the fourth argument's type; it resolves to the
        // BackendInterfaceImpl single above.
        single<UserRepository> { UserRepositoryImpl(get(), get(), get(), get<BackendInterface>()) }
        single<AccessPointRepository> { AccessPointRepositoryImpl(get()) }
        single<DeviceConfigurationApiDataSource> { DeviceConfigurationApiDataSourceImpl(get()) }
        single<BlueIdBackendDataSource> { BlueIdBackendDataSourceImpl(get(), get(), get()) }
        single<UnitRepository> { UnitRepositoryImpl(get()) }
        single<ScheduleRepository> { ScheduleRepositoryImpl(get()) }
        // Resolves the shared GraphQlDataSource single declared near the top.
        single<BookingRepository> { BookingRepositoryImpl(get()) }
    }
}
