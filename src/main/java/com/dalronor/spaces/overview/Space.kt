/*
 * Sealed root type for overview entries, each with a numeric id.
 */
package com.dalronor.spaces.overview

sealed class Space {
    abstract val id: Long

    companion object
}
