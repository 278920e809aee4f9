/*
 * Supplies alarm query data as LiveData, with refresh to request newer data.
 */
package com.dalronor.smartworkspace.app.screens.alarm

import androidx.lifecycle.LiveData
import com.dalronor.apollo.alarm.AlarmQuery

interface AlarmDataSource {

    val liveData: LiveData<AlarmQuery.Data>

    fun refresh()
}
