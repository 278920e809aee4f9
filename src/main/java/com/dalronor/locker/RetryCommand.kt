package com.dalronor.locker

/**
 * Implemented by the fragment that can load its content again; children reach it through
 * Fragment.retry().
 */
interface RetryCommand {
    fun executeRetry()
}
