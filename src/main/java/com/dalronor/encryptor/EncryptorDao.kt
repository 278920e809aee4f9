/*
 * Room access to the encryptedMessage table, filtered by alias: single-row reads, either one-shot
 * or observed, a full-table read, deletion by alias, and insert-or-replace writes for one row or
 * many.
 */
package com.dalronor.encryptor

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface EncryptorDao {

    /**
     * Returns null when no row matches the alias.
     */
    @Query("SELECT * FROM encryptedMessage WHERE alias = :alias")
    fun getMessage(alias: String): EncryptedMessage?

    @Query("SELECT * FROM encryptedMessage WHERE alias = :alias")
    fun observeMessage(alias: String): LiveData<EncryptedMessage?>

    @Query("SELECT * FROM encryptedMessage")
    fun getAllMessages(): MutableList<EncryptedMessage>

    @Query("DELETE FROM encryptedMessage WHERE alias = :alias")
    fun deleteMessage(alias: String)

    /**
     * A row whose key conflicts with an existing one replaces it rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun putMessage(message: EncryptedMessage)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAllMessages(messages: List<EncryptedMessage>)
}
