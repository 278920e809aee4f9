/*
 * Lets callers schedule unique WorkManager work from one parameter object instead of three
 * arguments.
 */
package com.dalronor.util.worker

import androidx.work.Operation
import androidx.work.WorkContinuation
import androidx.work.WorkManager

/**
 * The three-argument call resolves to WorkManager's own member, not this extension, so it does not
 * recurse; the returned chain still needs enqueue.
 */
fun WorkManager.beginUniqueWork(uniqueWorkParameter: UniqueWorkParameter): WorkContinuation {
    return beginUniqueWork(
        uniqueWorkParameter.uniqueWorkName,
        uniqueWorkParameter.existingWorkPolicy,
        uniqueWorkParameter.oneTimeWorkRequest
    )
}

/**
 * Returns the Operation so callers can observe when enqueuing finishes.
 */
fun WorkManager.enqueueUniquePeriodicWork(periodicWorkParameter: PeriodicWorkParameter): Operation {
    return enqueueUniquePeriodicWork(
        periodicWorkParameter.uniqueWorkName,
        periodicWorkParameter.existingPeriodicWorkPolicy,
        periodicWorkParameter.periodicWorkRequest
    )
}

fun WorkManager.enqueueUniqueWork(uniqueWorkParameter: UniqueWorkParameter): Operation {
    return enqueueUniqueWork(
        uniqueWorkParameter.uniqueWorkName,
        uniqueWorkParameter.existingWorkPolicy,
        uniqueWorkParameter.oneTimeWorkRequest
    )
}
