/*
 * Sets and cancels AlarmManager alarms, keeping each in shared-preference storage so its broadcast
 * can be matched back to its record. schedule stores the alarm and, in the block handed to
 * storage.add, arms a broadcast whose request code is the offset plus the stored index. delete
 * rebuilds that same intent to cancel it. The receiver calls fired, which removes the record and
 * passes it to the listener kept in the companion.
 */
package com.dalronor.alarms.internal

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.dalronor.alarms.AlarmListener
import com.dalronor.alarms.AlarmReceiver
import com.dalronor.alarms.AlarmScheduler

/**
 * The alarms on the system's AlarmManager, kept in [AlarmSharedPrefStorage]: each fires a broadcast
 * to [AlarmReceiver], which removes it from the storage and hands it to the listener.
 */
internal class AlarmManagerScheduler(
    private val context: Context,
    private val requestCodeOffset: Int,
    listener: AlarmListener
) : AlarmScheduler {

    private val storage = AlarmSharedPrefStorage(context)
    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    init {
        // The listener is static, so the scheduler built last in this process replaces any earlier
        // one's, and fired reaches it without an instance.
        Companion.listener = listener
    }

    override fun schedule(id: String, time: Long, data: String) {
        storage.add(id, time, data) { alarm ->
            val intent = pendingIntent(context, requestCodeOffset, alarm)
            // From Android 12 (S), setting an exact alarm without the exact-alarm grant throws, so
            // an inexact alarm is set instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarm.whenInEpochMillis, intent)
            } else {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarm.whenInEpochMillis, intent)
            }
        }
    }

    override fun delete(id: String) {
        val alarm = storage.getAlarm(id) ?: return
        // Cancelling matches by request code and intent, so the intent is rebuilt from the stored
        // index; an unknown id has already returned above.
        alarmManager.cancel(pendingIntent(context, requestCodeOffset, alarm))
        storage.delete(id)
    }

    companion object {
        const val EXTRA_ALARM_ID = "com.dalronor.alarms.ALARM_ID"

        @Volatile
        private var listener: AlarmListener? = null

        /**
         * FLAG_UPDATE_CURRENT replaces the extras of an equal pending intent. For example, offset
         * 1000 and index 3 give request code 1003.
         */
        private fun pendingIntent(context: Context, requestCodeOffset: Int, alarm: AlarmData): PendingIntent =
            PendingIntent.getBroadcast(
                context,
                requestCodeOffset + alarm.index,
                Intent(context, AlarmReceiver::class.java).putExtra(EXTRA_ALARM_ID, alarm.id),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

        /** The alarm of [id] fired: it leaves the storage and goes to the listener of this process. */
        fun fired(context: Context, id: String) {
            val storage = AlarmSharedPrefStorage(context)
            val alarm = storage.getAlarm(id) ?: return
            storage.delete(id)
            // The record is deleted before the listener runs, so a listener that schedules the
            // same id again keeps its new alarm.
            listener?.onAlarmTriggered(alarm.index, alarm.id, alarm.whenInEpochMillis, alarm.data)
        }
    }
}
