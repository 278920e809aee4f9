/*
 * A fun interface, so a lambda taking an Openable can serve as a listener.
 */
package com.dalronor.smartspaces.sdk

import com.dalronor.smartspaces.sdk.model.Openable

fun interface TapEventListener {
    fun onTapEvent(openable: Openable)
}
