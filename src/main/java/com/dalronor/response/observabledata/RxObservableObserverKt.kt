package com.dalronor.response.observabledata

import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.response.Response

/**
 * Observes this ObservableData with a new RxObservableObserver and returns the observer
 */
fun <T, P> ObservableData<out Response<T, P>?>.observeResult(
    cancellation: Cancellation? = null) = RxObservableObserver<T, P>(cancellation = cancellation, observableData = this)
    .also { observe(it) }
