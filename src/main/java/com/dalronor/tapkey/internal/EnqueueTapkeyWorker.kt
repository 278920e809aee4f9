package com.dalronor.tapkey.internal

import androidx.work.WorkManager
import com.dalronor.smartspaces.domain.accesspoint.tapkey.internal.worker.LoginTapkeyWorker
import com.dalronor.util.worker.beginUniqueWork
import com.dalronor.util.worker.enqueueUniquePeriodicWork

object EnqueueTapkeyWorker {

    fun enqueueLoginTapkeyWorker(workManager: WorkManager) {
        // Each request runs only after the one before it succeeds, so polling waits for login.
        workManager
            .beginUniqueWork(LoginTapkeyWorker.uniqueWorkParameter())
            .then(PollTapkeyTrustedServiceWorker.oneTimeWorkRequest())
            .enqueue()
        // from then on the trust service is polled periodically; a new login starts a new period
        workManager.enqueueUniquePeriodicWork(PollTapkeyTrustedServiceWorker.periodicWorkParameter())
    }
}
