/*
 * Bundles the name, conflict policy and request that WorkManager needs for unique periodic work.
 */
package com.dalronor.util.worker

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest

data class PeriodicWorkParameter(
    val uniqueWorkName: String,
    val existingPeriodicWorkPolicy: ExistingPeriodicWorkPolicy,
    val periodicWorkRequest: PeriodicWorkRequest
)
