package com.dalronor.util.couroutine

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The dispatcher for work off the main thread: `Dispatchers.background`, with this object in scope
 * (import `BackgroundDispatcher.background` or `with(BackgroundDispatcher)`).
 */
object BackgroundDispatcher {

    val Dispatchers.background: CoroutineDispatcher
        get() = IO
}
