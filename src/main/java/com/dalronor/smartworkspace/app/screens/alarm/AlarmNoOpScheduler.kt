/*
 * Implements AlarmScheduler with empty schedule and delete bodies, so calls through it have no
 * effect.
 */
package com.dalronor.smartworkspace.app.screens.alarm

import com.dalronor.alarms.AlarmScheduler

class AlarmNoOpScheduler : AlarmScheduler {
    override fun schedule(id: String, time: Long, data: String) {
    }

    override fun delete(id: String) {
    }
}
