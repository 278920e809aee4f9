package com.dalronor.smartspaces.domain.booking

/**
 * The booking limits of a unit; a null limit is not set.
 */
data class BookableParams(
    val durationMinimumMillis: Long?,
    val durationMaximumMillis: Long?,
    val offsetMaximumMillis: Long?,
    val requiresEndsAt: Boolean,
    val requiresActuator: Boolean
)
