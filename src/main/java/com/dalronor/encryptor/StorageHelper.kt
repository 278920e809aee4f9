/*
 * Builds one encryptor's Room database in a file named "<alias>.db", placed wherever the given
 * context's database paths point.
 */
package com.dalronor.encryptor

import android.content.Context
import androidx.room.Room

internal object StorageHelper {

    fun createDatabase(context: Context, alias: String): EncryptorDb =
        Room.databaseBuilder(context, EncryptorDb::class.java, "$alias.db").build()
}
