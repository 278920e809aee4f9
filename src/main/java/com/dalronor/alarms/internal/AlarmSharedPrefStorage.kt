/*
 * Persists alarms in a private SharedPreferences file as one serialized AlarmData string per id,
 * beside a single integer counter entry. add goes through processData, which gives a new id the
 * next counter value and keeps an existing alarm's index on update, so an id's index stays stable.
 * The listing methods skip only the counter key and treat every other key as an alarm id.
 */
package com.dalronor.alarms.internal

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

class AlarmSharedPrefStorage(context: Context) {
    private val preferences: SharedPreferences by lazy {
        context.getSharedPreferences("alarms_prefs", Context.MODE_PRIVATE)
    }

    private fun allAlarmIds(): List<String> =
        preferences.all.keys
            .filter { it != nextIndexAtomicKey }

    // Returns the stored index and saves the following one, wrapping back to 0 past INDEX_TRACKER_MAX
    private fun nextIndex(editor: SharedPreferences.Editor): Int {
        // A missing counter starts at 0; a stored 3000 returns 3000 and saves 0. The new value
        // goes only into the caller's editor, so it persists only when that editor is committed.
        val nextIndex = preferences.getInt(nextIndexAtomicKey, 0)
        nextIndex.let {
            editor.putInt(nextIndexAtomicKey, if (it + 1 <= INDEX_TRACKER_MAX) it + 1 else 0)
        }
        return nextIndex
    }

    @SuppressLint("ApplySharedPref")
    private fun processData(id: String, whenInEpochMillis: Long, data: String): AlarmData? {
        val originalAlarm = preferences.getString(id, null)?.let(AlarmData.Companion::from)
        if (originalAlarm == null) {
            val editor = preferences.edit()
            // The counter bump and the new alarm share this editor, so a single commit writes
            // both.
            val newAlarm = AlarmData(nextIndex(editor), id, whenInEpochMillis, data)
            editor.putString(id, newAlarm.serializeToString())
            editor.commit()
            return newAlarm
        }

        val newAlarm = AlarmData(originalAlarm.index, id, whenInEpochMillis, data)

        // Relies on AlarmData equality; an unchanged alarm writes nothing and yields null.
        if (originalAlarm != newAlarm) {
            val editor = preferences.edit()
            editor.putString(id, newAlarm.serializeToString())
            editor.commit()
            return newAlarm
        }
        return null
    }

    fun add(
        id: String,
        whenInEpochMillis: Long,
        data: String,
        callback: ((AlarmData) -> Unit)
    ) {
        val alarmData = processData(id, whenInEpochMillis, data)
        // The callback runs synchronously, and only when processData wrote something.
        alarmData?.let { callback(it) }
    }

    fun delete(id: String) {
        val editor = preferences.edit()
        editor.remove(id)
        // The counter is left as is, so a deleted alarm's index is not handed out again until the
        // counter wraps.
        editor.apply()
    }

    fun getAlarm(id: String): AlarmData? {
        val alarmData = preferences.getString(id, null)
        return alarmData?.let(AlarmData.Companion::from)
    }

    fun getAll(): List<AlarmData> {
        return allAlarmIds().mapNotNull {
            val alarmData = preferences.getString(it, null)
            alarmData?.let(AlarmData.Companion::from)
        }
    }

    fun isEmpty(): Boolean = allAlarmIds().isEmpty()

    companion object {
        private const val nextIndexAtomicKey = "dalronor.alarms_prefs.index_tracker"
        private const val INDEX_TRACKER_MAX = 3000
    }
}
