/*
 * Declares a one-method callback interface that takes a TapParams value.
 */
package com.dalronor.smartspaces.sdk.internal

import com.dalronor.smartspaces.sdk.model.TapParams

interface OnMagnetoTap {

    fun onMagnetoTap(tap: TapParams): Unit
}
