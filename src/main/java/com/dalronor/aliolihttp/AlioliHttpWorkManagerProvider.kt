/*
 * Returns the WorkManager from the no-argument WorkManager.getInstance().
 */
package com.dalronor.aliolihttp

import androidx.work.WorkManager

object AlioliHttpWorkManagerProvider {
    fun getWorkManager(): WorkManager {
        return WorkManager.getInstance()
    }
}
