package com.dalronor.response.observabledata

import com.dalronor.observable.Cancellation
import com.dalronor.observable.ObservableData
import com.dalronor.response.Response

/**
 * Observes [observableData] and hands a successful response's data to [onSuccess] and a failure's
 * exception to [onFail]; it stops observing once [cancellation] is cancelled.
 */
class RxObservableObserver<T, P>(
    cancellation: Cancellation?,
    private val observableData: ObservableData<out Response<T, P>?>
) : (Response<T, P>?) -> Unit {

    private var onSuccess: (T?) -> Unit = {}
    private var onFail: (Throwable) -> Unit = {}

    // observe() may deliver the current value before the callbacks are set: it is replayed to them
    @Volatile
    private var last: Response<T, P>? = null

    init {
        cancellation?.onCancelled { observableData.removeObserver(this) }
    }

    fun onSuccess(callback: (T?) -> Unit) = apply {
        onSuccess = callback
        last?.takeIf { it.status == Response.Status.SUCCESS }?.let(::deliver)
    }

    fun onFail(callback: (Throwable) -> Unit) = apply {
        onFail = callback
        last?.takeIf { it.status == Response.Status.FAIL }?.let(::deliver)
    }

    override fun invoke(response: Response<T, P>?) {
        last = response
        deliver(response)
    }

    private fun deliver(response: Response<T, P>?) {
        when (response?.status) {
            Response.Status.SUCCESS -> onSuccess(response.data)
            Response.Status.FAIL -> onFail(response.exception ?: IllegalStateException("failed without exception"))
            else -> Unit
        }
    }
}
