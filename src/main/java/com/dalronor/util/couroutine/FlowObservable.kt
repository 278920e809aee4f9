/*
 * Exposes a Flow as observable data. The flow is collected on the main dispatcher only while the
 * data is active, and each emitted value becomes the current value. Going inactive cancels the
 * collecting job.
 */
package com.dalronor.util.couroutine

import com.dalronor.observable.MutableObservableData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class FlowObservable<T>(private val flow: Flow<T>) : MutableObservableData<T>() {

    private var job: Job? = null

    override fun onActive() {
        super.onActive()
        // Each activation builds a fresh scope, so reactivating starts a new collection of the
        // flow.
        job = CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            flow.collect { value ->
                this@FlowObservable.value = value
            }
        }
    }

    override fun onInactive() {
        super.onInactive()
        job?.cancel()
    }
}
