/*
 * A LiveData timer: while it is observed, it posts timerExpired on the handler after timeoutInMs,
 * and becoming active or calling resetTimer restarts the countdown.
 */
package com.dalronor.doors.nearby

import android.os.Handler
import androidx.lifecycle.LiveData

// Emits true once the timeout has passed without a reset, false otherwise.
class ResetTimeLiveData(private val handler: Handler, private val timeoutInMs: Long) :
    LiveData<Boolean>() {

    override fun onActive() {
        resetTimer()
    }

    override fun onInactive() {
        // The guard avoids re-dispatching false to observers when the value is already false.
        if (value != false) {
            value = false
        }
        handler.removeCallbacks(timerExpired)
    }

    private val timerExpired = Runnable {
        value = true
    }

    fun resetTimer() {
        if (value != false) {
            value = false
        }
        // Removing before posting keeps a single pending callback, so repeated resets never fire
        // early.
        handler.removeCallbacks(timerExpired)
        handler.postDelayed(timerExpired, timeoutInMs)
    }
}
