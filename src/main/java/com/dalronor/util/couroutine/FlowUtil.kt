/*
 * Wraps a Flow as ObservableData, backed by FlowObservable.
 */
package com.dalronor.util.couroutine

import com.dalronor.observable.ObservableData
import kotlinx.coroutines.flow.Flow

object FlowUtil {

    fun <T> toObservableData(flow: Flow<T>): ObservableData<T> {
        return FlowObservable(flow)
    }
}
