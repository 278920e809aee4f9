package com.dalronor.tapkey.internal.facade

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job

import functions.Action

import tasks.CancellationRegistration
import tasks.CancellationToken

internal object CancellationTokenFactory {

    /**
     * Create a new CancellationToken object for Tapkey.
     *
     * The CancellationToken object can be used so Tapkey will cancel its suspending intent if a cancellation is requested.
     *
     * @param job kotlinx.coroutines.Job which can request a cancellation
     */
    fun create(job: Job? = null): CancellationToken = object : CancellationToken {

        override fun getMessage(): String = ""

        // Cancellation counts as requested once the job is no longer active, whether cancelled or
        // completed; without a job it is never requested.
        override fun isCancellationRequested(): Boolean = job?.isActive?.not() ?: false

        override fun register(action: Action<out RuntimeException>): CancellationRegistration {
            // not supported - just returns an empty handler and never fires any actions
            return CancellationRegistration { }
        }

        override fun register(action: Action<out RuntimeException>, triggerAction: Boolean): CancellationRegistration {
            // not supported - just returns an empty handler and never fires any actions
            return CancellationRegistration { }
        }

        // Throws java.util.concurrent.CancellationException, which kotlinx.coroutines treats as
        // normal cancellation rather than a failure.
        override fun throwIfCancellationRequested() {
            if (isCancellationRequested()) {
                @Suppress("TooGenericExceptionThrown")
                throw CancellationException("coroutine got cancelled")
            }
        }
    }
}
