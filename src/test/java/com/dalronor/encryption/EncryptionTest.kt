/*
 * Checks the encryption layer on a plain Application, with its Koin modules loaded into a private
 * container for each test. The tests write values through EncryptionRepository, Encryptor and
 * EncryptorDataSourceImpl, then open the Room file directly to see that the stored rows are not
 * plaintext. They also check that clearing the keystore makes a stored value undecryptable and
 * report a Fail status. Two more tests cover encrypted shared preferences and the migration of
 * legacy preferences into FilePreferences. Reads go through LiveData, which only loads once it has
 * an observer, so the tests observe before they await values.
 */
package com.dalronor.encryption

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.dalronor.encryption.koin.EncryptionKoinModule
import com.dalronor.encryptor.Encryptor
import com.dalronor.encryptor.NoDatabaseBackUpContext
import com.dalronor.encryptor.EncryptorDb
import com.dalronor.filepreferences.FilePreferences
import com.dalronor.util.koin.UtilsKoinModule
import com.dalronor.util.provider.SharedPreferenceProvider
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.keystore.AndroidKeyStoreStandIn

/**
 * A plain Application keeps the app's own start-up out of these tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = Application::class)
class EncryptionTest {

    data class Token(val accessToken: String, val expiry: Long)

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var koin: KoinApplication

    @Before fun setUp() {
        AndroidKeyStoreStandIn.install()
        // as the SDK loads them into its own container
        koin = koinApplication {
            androidContext(context)
            modules(UtilsKoinModule.module(context), EncryptionKoinModule.module())
        }
    }

    @After fun tearDown() = koin.close()

    /**
     * idle() only runs tasks already due and never advances the clock; 500 rounds with a 10 ms
     * sleep give roughly 5 s of real time.
     */
    private fun <T> await(what: String, read: () -> T?): T {
        repeat(500) {
            shadowOf(context.mainLooper).idle()
            read()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * The forever observer activates the LiveData so it loads; its first emission marks the load
     * done and the value, possibly null, is returned. The observer is never removed.
     */
    private fun <T> LiveData<T>.awaitLoaded(): T? {
        var loaded = false
        observeForever { loaded = true }
        await("the stored value") { loaded.takeIf { it } }
        return value
    }

    /**
     * Opens the encryptor's Room file, named after the alias, through NoDatabaseBackUpContext,
     * allows main-thread queries, reads all rows and closes the database.
     */
    private fun storedRows(alias: String) =
        Room.databaseBuilder(NoDatabaseBackUpContext(context), EncryptorDb::class.java, "$alias.db")
            .allowMainThreadQueries().build().run { dao.getAllMessages().also { close() } }

    @Test fun objectsAreStoredEncryptedAndReadBackWithTheKey() {
        val repository = koin.koin.get<EncryptionRepository>()
        // Loading is skipped; the first settled status must be Success.
        assertEquals(EncryptionStatus.Success, await("the key") { repository.status.value?.takeIf { it != EncryptionStatus.Loading } })
        val token = repository.getObject("auth_token", Token::class.java)
        // Nothing is stored under auth_token yet, so the load yields null.
        assertNull(token.awaitLoaded())
        token.postValue(Token("secret-access", 42))

        // The database name shows the alias that the repository's encryptor uses.
        val stored = await("the stored row") { storedRows("sw-backend-encryptor").firstOrNull() }
        assertEquals("auth_token", stored.alias)
        // The plain access token must not appear in the stored data.
        assertFalse(stored.data.contains("secret"))
        // contains only yields a value once it has an observer.
        val contains = repository.contains("auth_token")!!.apply { observeForever { } }
        assertTrue(await("contains") { contains.value })

        // A second Encryptor on the same alias reads the row the repository wrote, under the same
        // key.
        val again = Encryptor.create("sw-backend-encryptor", context, null)
        assertEquals("secret-access", repository.getObject("auth_token", Token::class.java).awaitLoaded()?.accessToken)
        assertTrue(again.getData("auth_token").awaitLoaded()!!.contains("secret-access"))
    }

    @Test fun aStoreUnderAnotherKeyFailsToDecrypt() {
        val first = Encryptor.create("wrong-key", context, null)
        // The initial load finishes before the post, so the post follows it.
        first.getData("pin").apply { awaitLoaded() }.postValue("1234")
        await("the stored row") { storedRows("wrong-key").firstOrNull() }

        // Clearing the keystore drops the key, so the new Encryptor on the same alias cannot
        // decrypt the row written above.
        AndroidKeyStoreStandIn.clear()
        val second = EncryptorDataSourceImpl(Encryptor.create("wrong-key", context, null))
        assertNull(second.getData("pin").awaitLoaded())
        // The Fail message names the alias that failed.
        assertTrue(await("the failure") { second.status.apply { observeForever { } }.value as? EncryptionStatus.Fail }.message.contains("pin"))
    }

    @Test fun encryptedPreferencesHideTheirValues() {
        val preferences = koin.koin.get<SharedPreferenceProvider>().sharedPreferencesCompat("data_sharedPref")
        preferences.edit().putString("user", "ann").putInt("count", 3).putStringSet("ids", setOf("a", "b")).commit()
        assertEquals("ann", preferences.getString("user", null))
        assertEquals(3, preferences.getInt("count", 0))
        assertEquals(setOf("a", "b"), preferences.getStringSet("ids", null))
        // The raw file under the same name must not show the stored string, and plain!! throws if
        // the key is absent.
        val plain = context.getSharedPreferences("data_sharedPref", Context.MODE_PRIVATE).getString("user", null)
        assertFalse(plain!!.contains("ann"))
    }

    @Test fun filePreferencesKeepTypesAndTakeOverLegacyOnes() {
        context.getSharedPreferences("legacy", Context.MODE_PRIVATE).edit().putLong("since", 7L).commit()
        val file = File(context.noBackupFilesDir, "prefs.json")
        FilePreferences.create(file).apply {
            // Migration copies the legacy values into the file preferences; the last assertion
            // checks that the legacy store ends up empty.
            FilePreferences.migrate(context, "legacy", this)
            edit().putBoolean("is_initialized", true).putFloat("f", 1.5f).commit()
        }
        // Reopening from the same file proves the values persisted with their types.
        val reopened = FilePreferences.create(file)
        assertEquals(7L, reopened.getLong("since", 0))
        assertTrue(reopened.getBoolean("is_initialized", false))
        assertEquals(1.5f, reopened.getFloat("f", 0f))
        assertTrue(context.getSharedPreferences("legacy", Context.MODE_PRIVATE).all.isEmpty())
    }
}
