package com.dalronor.coroutine.internal

import com.dalronor.coroutine.Cancelable
import kotlinx.coroutines.Job

/**
 * Wraps a Job, which can be canceled.
 */
internal class CancelableJob(
    private val job: Job
) : Cancelable {

    override fun cancel() {
        // Skips jobs that already finished or were cancelled, so repeated calls do nothing.
        if (job.isActive) {
            job.cancel()
        }
    }
}
