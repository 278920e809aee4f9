/*
 * Redirects every database path of the wrapped context into noBackupFilesDir. getDatabasePath is
 * the one place that path is built, and both openOrCreateDatabase overloads and deleteDatabase go
 * through it.
 */
package com.dalronor.encryptor

import android.content.Context
import android.content.ContextWrapper
import android.database.DatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import java.io.File

/**
 * Keeps databases in noBackupFilesDir: their key stays in this device's keystore, so a backup of
 * them could never be read elsewhere.
 */
internal class NoDatabaseBackUpContext(context: Context) : ContextWrapper(context) {

    /**
     * Returning the wrapper itself means that code which swaps the given context for its
     * application context still reaches these overrides.
     */
    override fun getApplicationContext(): Context = this

    override fun getDatabasePath(name: String): File = File(noBackupFilesDir, name)

    /**
     * The mode flags are not passed on; the database is opened or created at the redirected path.
     */
    override fun openOrCreateDatabase(name: String, mode: Int, factory: SQLiteDatabase.CursorFactory?): SQLiteDatabase =
        SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory)

    override fun openOrCreateDatabase(
        name: String,
        mode: Int,
        factory: SQLiteDatabase.CursorFactory?,
        errorHandler: DatabaseErrorHandler?
    ): SQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).path, factory, errorHandler)

    override fun deleteDatabase(name: String): Boolean = SQLiteDatabase.deleteDatabase(getDatabasePath(name))
}
