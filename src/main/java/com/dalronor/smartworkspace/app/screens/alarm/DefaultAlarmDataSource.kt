package com.dalronor.smartworkspace.app.screens.alarm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.dalronor.apollo.alarm.AlarmQuery
import com.dalronor.core.isUserLoggedIn
import com.dalronor.smartspaces.sdk.GraphQl
import com.dalronor.smartspaces.sdk.UserManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The user's alarms from the backend (GraphQL query Alarm), loaded on each refresh while a user is
 * logged in, when the user becomes logged in and whenever the alarms gain an observer (the app comes
 * to the foreground); a failed load keeps the last alarms, a logout clears them.
 */
class DefaultAlarmDataSource(
    private val userManager: UserManager,
    private val graphQl: GraphQl
) : AlarmDataSource {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val data = object : MediatorLiveData<AlarmQuery.Data>() {
        override fun onActive() {
            super.onActive()
            refresh()
        }
    }.apply {
        addSource(userManager.statusLiveData) { status ->
            if (status == UserManager.Status.Ready) refresh()
            if (status is UserManager.Status.NotLoggedIn && value != null) value = AlarmQuery.Data(null)
        }
    }

    override val liveData: LiveData<AlarmQuery.Data> = data

    override fun refresh() {
        if (!userManager.isUserLoggedIn()) return
        scope.launch {
            graphQl.query(AlarmQuery())
                .onSuccess { data.value = it }
                .onError { Timber.w(it, "alarms not loaded") }
        }
    }
}
