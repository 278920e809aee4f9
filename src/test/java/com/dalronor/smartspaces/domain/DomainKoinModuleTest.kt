/*
 * Resolves the domain Koin module together with the data module and a module of test bindings.
 * Those bindings are the application context, unencrypted shared preferences, and proxies from
 * recorder that answer only the listed members and fail on any other. Each start call builds a
 * separate KoinApplication, so tests share no instances. JUnit builds a fresh test object per
 * test, so the call lists of the encryption and users recorders start empty. The tests check that
 * every domain definition resolves, that logout clears the stored device id and destroys the
 * encryption store, and that only an expired token leads to a forced logout.
 */
package com.dalronor.smartspaces.domain

import android.content.Context
import android.content.SharedPreferences
import androidx.test.core.app.ApplicationProvider
import com.dalronor.encryption.EncryptionRepository
import com.dalronor.response.Result
import com.dalronor.security.internal.KeyRepository
import com.dalronor.smartspaces.data.device.DeviceIdDataSource
import com.dalronor.smartspaces.data.koin.DataKoinModule
import com.dalronor.smartspaces.domain.accesspoint.AccessPoint
import com.dalronor.smartspaces.domain.accesspoint.internal.AccessPointRepository
import com.dalronor.smartspaces.domain.accesspoint.internal.InternalAccessPoint
import com.dalronor.smartspaces.domain.accesspoint.internal.TapKeyOpeningProvider
import com.dalronor.smartspaces.domain.authorization.internal.QrCodeRepository
import com.dalronor.smartspaces.domain.blueId.internal.BlueIDSdkDataSource
import com.dalronor.smartspaces.domain.blueId.internal.BlueIdBackendDataSource
import com.dalronor.smartspaces.domain.booking.internal.BookingRepository
import com.dalronor.smartspaces.domain.device.internal.DeviceConfigurationApiDataSource
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScan
import com.dalronor.smartspaces.domain.internal.bluetooth.BleScannerDataSource
import com.dalronor.smartspaces.domain.internal.koin.DomainKoinModule
import com.dalronor.smartspaces.domain.schedule.internal.ScheduleRepository
import com.dalronor.smartspaces.domain.unit.internal.UnitRepository
import com.dalronor.smartspaces.domain.user.internal.GetUserDeviceIdUseCase
import com.dalronor.smartspaces.domain.user.internal.LogoutIfAuthTokenIsExpiredUseCase
import com.dalronor.smartspaces.domain.user.internal.LogoutUserUseCase
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import com.dalronor.util.provider.SharedPreferenceProvider
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinApplication
import org.koin.core.instance.InstanceFactory
import org.koin.core.module.Module
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The domain Koin module with the data stores and stand-ins for what the backend, the BLE scanner
 * and the lock SDKs bind (the full check, with their real modules, comes with the SDK).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DomainKoinModuleTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Answers only destroy, so any other encryption call during these tests fails them.
     */
    private val encryption = recorder<EncryptionRepository>(mapOf("destroy" to Unit))
    /**
     * Reports an expired token and accepts forceLogout, the pair the expired-token use case calls.
     */
    private val users = recorder<UserRepository>(mapOf("isAuthTokenExpired" to true, "forceLogout" to Unit))
    /**
     * Held in a field so that the module object start registers is the same one whose definitions
     * the first test reads.
     */
    private val domain = DomainKoinModule.module("client-id")

    /**
     * The users parameter shadows the field, so a test can bind another repository for this one
     * application.
     */
    private fun start(users: UserRepository = this.users.instance): KoinApplication = koinApplication {
        modules(
            DataKoinModule.module(context),
            domain,
            module {
                single<Context> { context }
                single<SharedPreferenceProvider> {
                    object : SharedPreferenceProvider {
                        /**
                         * Ignores the encrypted flag and returns plain private preferences under
                         * the given name.
                         */
                        override fun sharedPreferencesCompat(name: String, encrypted: Boolean): SharedPreferences =
                            context.getSharedPreferences(name, Context.MODE_PRIVATE)
                    }
                }
                single { encryption.instance }
                // Binds start's parameter, not the field.
                single { users }
                single { recorder<BleScannerDataSource>(mapOf("scanResults" to emptyFlow<Nothing>())).instance }
                single<TapKeyOpeningProvider> {
                    object : TapKeyOpeningProvider() {
                        override fun isResponsible(accessPoint: AccessPoint) = false
                        override suspend fun open(accessPoint: AccessPoint) = Result.Error("not used")
                        override fun updateNearbyStatus(bleScan: BleScan.Tapkey, accessPoints: List<InternalAccessPoint>) = accessPoints
                    }
                }
                // Recorders with no answers fail on any call, so building the domain's definitions
                // must not call into these dependencies.
                single { recorder<UnitRepository>().instance }
                single { recorder<ScheduleRepository>().instance }
                single { recorder<BookingRepository>().instance }
                single { recorder<QrCodeRepository>().instance }
                single { recorder<AccessPointRepository>().instance }
                single { recorder<BlueIDSdkDataSource>().instance }
                single { recorder<BlueIdBackendDataSource>().instance }
                single { recorder<DeviceConfigurationApiDataSource>().instance }
                single { recorder<KeyRepository>().instance }
            }
        )
    }

    @Test
    fun everyDomainDefinitionResolves() {
        val koin = start().koin
        // the module's definitions (its mapping table is internal to Koin's Kotlin API)
        @Suppress("UNCHECKED_CAST")
        val mappings = Module::class.java.getMethod("getMappings").invoke(domain) as Map<String, InstanceFactory<*>>
        // Each mapped factory carries the definition's primary type and qualifier, which are
        // enough to ask Koin for it.
        val definitions = mappings.values.map { it.beanDefinition }
        // A fixed count: adding or removing a definition in the module fails here until the number
        // is changed.
        assertEquals(42, definitions.size)
        // Any definition that cannot be built, for instance one that depends on a type nothing
        // binds, throws here and fails the test.
        definitions.forEach { koin.get<Any>(it.primaryType, it.qualifier, null) }
    }

    @Test
    fun logoutClearsTheDeviceIdAndTheEncryptionStore() = runBlocking {
        val koin = start().koin
        // Stored through the data source and read back through the use case, which wraps it in a
        // Success.
        koin.get<DeviceIdDataSource>().putDeviceId("device-1")
        assertEquals("device-1", (koin.get<GetUserDeviceIdUseCase>().execute() as Result.Success).data)

        koin.get<LogoutUserUseCase>().execute()

        // destroy is the only encryption call logout makes, and it makes it once.
        assertEquals(listOf("destroy"), encryption.calls)
        assertNull(koin.get<DeviceIdDataSource>().getDeviceId())
        // With the id cleared, the use case answers with an Error.
        assertTrue(koin.get<GetUserDeviceIdUseCase>().execute() is Result.Error)
    }

    @Test
    fun anExpiredAuthTokenLogsOutAndAValidOneDoesNot() {
        start().koin.get<LogoutIfAuthTokenIsExpiredUseCase>().execute()
        // The calls come in this order: the token is checked before the forced logout.
        assertEquals(listOf("isAuthTokenExpired", "forceLogout"), users.calls)

        // forceLogout has no answer here, so the proxy would fail the test if a valid token still
        // led to it.
        val valid = recorder<UserRepository>(mapOf("isAuthTokenExpired" to false))
        start(valid.instance).koin.get<LogoutIfAuthTokenIsExpiredUseCase>().execute()
        assertEquals(listOf("isAuthTokenExpired"), valid.calls)
    }
}
