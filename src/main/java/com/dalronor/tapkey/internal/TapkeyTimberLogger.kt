/*
 * Forwards Tapkey library log lines at ERROR priority or above to Timber and drops everything
 * lower.
 */
package com.dalronor.tapkey.internal

import android.util.Log
import functional.LogPrinter
import timber.log.Timber

class TapkeyTimberLogger : LogPrinter {
    override fun println(priority: Int, tag: String?, message: String?, throwable: Throwable?) {
        if (priority >= Log.ERROR) {
            // A non-empty message wins; the throwable is logged only when the message is null or
            // empty.
            if (message?.isNotEmpty() == true) {
                Timber.e(message)
            } else {
                throwable?.let(Timber::e)
            }
        }
    }
}
