package com.dalronor.smartspaces.backend

import com.dalronor.observable.MediatorObservableData
import com.dalronor.observable.ObservableData
import com.dalronor.response.Response

/** The data of each successful response; executing and failed ones are left out. */
fun <T, P> ObservableData<Response<T, P>?>.onSuccess(): ObservableData<T> {
    val source = this
    return MediatorObservableData<T>().apply {
        addSource(source) { response -> if (response?.status == Response.Status.SUCCESS) value = response.data }
    }
}
