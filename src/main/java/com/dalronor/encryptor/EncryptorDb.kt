/*
 * Room database with the single EncryptedMessage entity at schema version 1, exposing its DAO.
 */
package com.dalronor.encryptor

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [EncryptedMessage::class],
    version = 1,
    exportSchema = false
)
abstract class EncryptorDb : RoomDatabase() {
    abstract val dao: EncryptorDao
}
