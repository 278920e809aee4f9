package com.dalronor.smartworkspace.app.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Whether the app must ask for the PIN again: locked at start and each time the app goes to the
 * background ([lifecycleOwner] is the process), unlocked once the PIN was entered.
 */
class LockedState(lifecycleOwner: LifecycleOwner) : DefaultLifecycleObserver {

    var isLocked: Boolean = true
        private set

    init {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    fun unlock() {
        isLocked = false
    }

    override fun onStop(owner: LifecycleOwner) {
        isLocked = true
    }
}
