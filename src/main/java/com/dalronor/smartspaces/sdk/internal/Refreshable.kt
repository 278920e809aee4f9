/*
 * Declares one operation that requests a refresh for a list of Refresh values.
 */
package com.dalronor.smartspaces.sdk.internal

import com.dalronor.smartspaces.sdk.Refresh

interface Refreshable {
    fun refresh(refresh: List<Refresh>)
}
