/*
 * Drives the whole backend client, wired by its Koin modules, against a local stub server under
 * Robolectric. Each test gets a fresh stub server and a fresh Koin graph; start() then builds the
 * session observables and waits for the encryption repository before any call, and tearDown closes
 * both. Network and storage work finishes on other threads or on the main looper, so assertions
 * poll through await(), which idles the main looper between reads. Closing and rebuilding the
 * graph inside a test models an app restart that keeps what earlier graphs stored for the same
 * context.
 */
package com.dalronor.smartspaces.backend

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.dalronor.encryption.EncryptionRepository
import com.dalronor.encryption.EncryptionStatus
import com.dalronor.encryption.koin.EncryptionKoinModule
import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.response.Response
import com.dalronor.response.Result
import com.dalronor.smartspaces.backend.dependecies.BackendKoinModule
import com.dalronor.smartspaces.backend.model.AuthToken
import com.dalronor.smartspaces.backend.observables.ObservableAuthToken
import com.dalronor.smartspaces.backend.observables.ObservableBackendStatus
import com.dalronor.smartspaces.backend.observables.ObservableUnits
import com.dalronor.smartspaces.backend.transport.ObservableRetrofitCallFactory
import com.dalronor.smartspaces.backend.transport.RestApi
import com.dalronor.smartspaces.data.koin.DataKoinModule
import com.dalronor.smartspaces.domain.unit.internal.UnitRepository
import com.dalronor.smartspaces.domain.user.internal.RefreshAuthTokenResult
import com.dalronor.smartspaces.domain.user.internal.User
import com.dalronor.smartspaces.domain.user.internal.UserRepository
import com.dalronor.stubs.backend.BackendStub
import com.dalronor.util.koin.UtilsKoinModule
import kotlinx.coroutines.runBlocking
import okhttp3.CertificatePinner
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.threeten.bp.Instant
import stubs.keystore.AndroidKeyStoreStandIn

/** The backend client as BackendKoinModule joins it, against the backend replacement (stubs/backend). */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = Application::class)
class BackendClientTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var server: BackendStub
    private lateinit var koin: KoinApplication

    /**
     * Builds a new Koin application around the current server's base URL, with the backend modules
     * layered over the utility, encryption and data modules.
     */
    private fun graph() = koinApplication {
        androidContext(context)
        modules(
            listOf(module { single<Context> { context }; single { Cancellation() } }, UtilsKoinModule.module(context),
                EncryptionKoinModule.module(), DataKoinModule.module(context)) +
                BackendKoinModule.allModules(server.baseUrl().toHttpUrl(), "test-client", CertificatePinner.DEFAULT, emptyMap())
        )
    }

    /**
     * Resolves from whichever graph koin holds now, so after koin is replaced each call reaches
     * the new instances.
     */
    private inline fun <reified T : Any> get(): T = koin.koin.get()

    /**
     * The server must be running before graph(), which reads its base URL.
     */
    @Before fun setUp() {
        AndroidKeyStoreStandIn.install()
        server = BackendStub.start(0)
        koin = graph()
        start()
    }

    @After fun tearDown() {
        koin.close()
        server.stop()
    }

    /** Builds the session's observables and lets the stored values load, as the SDK's start does. */
    private fun start() {
        // Resolving is enough here, since the instance is built on its first get.
        get<ObservableBackendStatus>()
        await("the encryptor") { get<EncryptionRepository>().status.value.takeIf { it == EncryptionStatus.Success } }
        // Ten rounds of idling with 20 ms pauses give stored values time to load; no condition is
        // checked.
        repeat(10) { idle(); Thread.sleep(20) }
    }

    private fun idle() = shadowOf(context.mainLooper).idle()

    /**
     * Polls up to 2000 times with a 10 ms pause, about 20 s plus idling, and returns the first
     * non-null read; the main looper is idled before each read so posted callbacks run.
     */
    private fun <T> await(what: String, read: () -> T?): T {
        repeat(2000) {
            idle()
            read()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun <T> ObservableData<Response<T, Void>>.awaitSuccess(what: String): T {
        // An empty observer keeps the data observed while its value is polled.
        observe { }
        // Returns the data of the first Response with SUCCESS status; loading or failed responses
        // keep the wait going.
        return await(what) { value?.takeIf { it.status == Response.Status.SUCCESS }?.data }
    }

    private fun status() = get<BackendInterface>().getStatus().value

    /**
     * Blocks the test thread until the login returns its Result.
     */
    private fun login(password: String = "anna-secret-1") = runBlocking {
        get<UserRepository>().usernamePasswordLogin("anna@example.com", password)
    }

    @Test fun loginMakesTheSessionReadyAndALaterStartRemembersItUntilLogout() {
        assertEquals(BackendStatus.NotLoggedIn, status())
        // A wrong password gives an Error and moves the status to LoginFailed.
        assertTrue(login("wrong") is Result.Error)
        assertTrue(status() is BackendStatus.LoginFailed)

        assertTrue(login() is Result.Success)
        assertEquals(BackendStatus.Ready, await("Ready") { status().takeIf { it == BackendStatus.Ready } })
        assertEquals("Anna Berger", get<BackendInterface>().getUser().awaitSuccess("users/me").fullName)
        assertTrue(login() is Result.Error) // already logged in

        // the same device started again: Initializing until the stored session has loaded
        koin.close(); koin = graph()
        // Right after the rebuild the stored session has not loaded yet.
        assertEquals(BackendStatus.Initializing, status())
        start()
        assertEquals(BackendStatus.Ready, await("Ready again") { status().takeIf { it == BackendStatus.Ready } })

        // Ending the session and destroying the encryption repository before rebuilding leaves
        // nothing to restore, so the new graph starts NotLoggedIn.
        get<BackendInterface>().preDestroy()
        get<EncryptionRepository>().destroy()
        koin.close(); koin = graph()
        assertEquals(BackendStatus.NotLoggedIn, status())
    }

    @Test fun unitsComeFromTheNetworkAndThenFromTheHttpCacheWhenTheServerIsGone() {
        login()
        val units = get<BackendInterface>().getUnits().awaitSuccess("units")
        assertTrue(units.any { it.id == "unit-room-101" && it.name == "Meeting Room Alpha" })
        assertTrue(units.none { it.id == "unit-annex" })
        // one observable call per GET request, shared by its callers
        val calls = get<ObservableRetrofitCallFactory>()
        // Two enqueues of the same user() request must return the very same object.
        assertSame(calls.enqueueCall(get<RestApi>().user()), calls.enqueueCall(get<RestApi>().user()))

        server.stop()
        // A new ObservableUnits built from the graph's instances after the server is gone must
        // still yield the same ids, served from the HTTP cache the first request filled.
        val offline = ObservableUnits(get(), get(), get(), get()).getUnits()
        assertEquals(units.map { it.id }, offline.awaitSuccess("cached units").map { it.id })
    }

    @Test fun refreshRenewsTheTokenAndAnExpiredTokenThatCannotBeRenewedLogsOut() = runBlocking {
        login()
        val tokens = get<ObservableAuthToken>()
        val first = await("token") { tokens.tokenOrNull() }
        val authentication = get<AuthenticationRepository>()
        // The refresh must replace the access token, and the new token must still work for the
        // user request below.
        assertEquals(RefreshAuthTokenResult.Success, authentication.refresh())
        assertNotEquals(first.accessToken, tokens.tokenOrNull()!!.accessToken)
        assertEquals("user-anna", (get<UserRepository>().getUser() as Result.Success<User>).data.id)

        // a refresh token the server does not know: while valid, no retry and no logout
        val now = System.currentTimeMillis() / 1000
        tokens.setAuthToken(AuthToken("a", "Bearer", 3600, "unknown", now))
        assertEquals(RefreshAuthTokenResult.Failure.CouldNotRefresh.AuthTokenNotYetExpired, authentication.refresh())
        // The failed refresh must leave the status at Ready.
        await("Ready") { status().takeIf { it == BackendStatus.Ready } }
        // expired: retried, then logged out
        tokens.setAuthToken(AuthToken("a", "Bearer", 3600, "unknown", now - 7200))
        // Moving the last argument 7200 s earlier is what makes isTokenExpired true here.
        assertTrue(authentication.isTokenExpired())
        assertEquals(RefreshAuthTokenResult.Failure.CouldNotRefresh.ForceLogout, authentication.refresh())
        await("ForceLogout") { status().takeIf { it is BackendStatus.ForceLogout } }
        // runBlocking returns its block's last value; Unit keeps the test method's return type
        // void as JUnit requires.
        Unit
    }

    @Test fun aBookingIsCreatedListedAndEnded() {
        login()
        val backend = get<BackendInterface>()
        // Three hours ahead and one hour long; both times are passed as ISO 8601 text from
        // Instant.toString.
        val start = Instant.now().plusSeconds(3 * 3600)
        val booking = backend.createBooking("unit-room-102", "", "", start.toString(), start.plusSeconds(3600).toString()).awaitSuccess("booking")
        assertEquals("unit-room-102", booking.unitId)
        val mine = backend.getMyBookings()
        // Keeps getMyBookings observed and polls until the new booking's id appears; the same
        // object is checked again after the booking ends.
        await("the new booking in my bookings") { mine.apply { observe { } }.value?.data?.takeIf { list -> list.any { it.id == booking.id } } }

        backend.endBookingNow(booking.id!!).apply { observe { } }.let { ended ->
            await("ended") { ended.value?.takeIf { it.status == Response.Status.SUCCESS } }
        }
        await("my bookings without it") { mine.value?.data?.takeIf { list -> list.none { it.id == booking.id } } }
    }

    @Test fun graphQlQueriesRunThroughGraphQlDataSourceAndFailWithoutToken() = runBlocking {
        // Before login there is no token, so the GraphQL query returns an Error.
        assertTrue(get<UnitRepository>().getRootUnits() is Result.Error)
        login()
        val roots = get<UnitRepository>().getRootUnits() as Result.Success
        assertEquals(listOf("Headquarters"), roots.data.map { it.name })
    }
}
