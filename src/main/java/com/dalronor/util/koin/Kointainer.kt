/*
 * Holds the process-wide Koin application: init stores it and passes its Koin to each registered
 * listener, the koin getter throws IllegalStateException until init has run, and close shuts that
 * instance down and clears it.
 */
package com.dalronor.util.koin

import org.koin.core.Koin
import org.koin.core.KoinApplication

object Kointainer {

    interface Listener {
        fun onKoinChanged(koin: Koin)
    }

    private val listeners: MutableList<Listener> = mutableListOf()

    private var koinApplication: KoinApplication? = null

    fun close() {
        koinApplication?.koin?.close()
        koinApplication = null
    }

    val koin: Koin
        get() = checkNotNull(koinApplication?.koin) { "SmartspacesKoinInstance has not been initialised" }

    fun init(koinApplication: KoinApplication) {
        this.koinApplication = koinApplication
        listeners.forEach { it.onKoinChanged(koin) }
    }
}
