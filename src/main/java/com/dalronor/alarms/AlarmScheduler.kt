package com.dalronor.alarms

import android.content.Context
import com.dalronor.alarms.internal.AlarmManagerScheduler

/**
 * Local alarms, one per id: [schedule] sets (or moves) the alarm of an id to a time, with data
 * handed back to the [AlarmListener] when it fires; [delete] removes it.
 */
interface AlarmScheduler {

    fun schedule(id: String, time: Long, data: String)

    fun delete(id: String)

    object Factory {

        /**
         * A scheduler on the system's AlarmManager. [requestCodeOffset] is added to each alarm's
         * index to make its PendingIntent request code; [listener] receives the alarms that fire in
         * this process.
         */
        fun get(context: Context, requestCodeOffset: Int, listener: AlarmListener): AlarmScheduler =
            AlarmManagerScheduler(context.applicationContext, requestCodeOffset, listener)
    }
}
