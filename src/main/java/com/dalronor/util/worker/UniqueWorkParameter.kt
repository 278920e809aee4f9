/*
 * Bundles the name, conflict policy and request for unique one-time work.
 */
package com.dalronor.util.worker

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest

data class UniqueWorkParameter(
    val uniqueWorkName: String,
    val existingWorkPolicy: ExistingWorkPolicy,
    val oneTimeWorkRequest: OneTimeWorkRequest
)
