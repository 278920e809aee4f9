/*
 * Holds one schedule span: a Long start, a nullable Long end, and an owner flag.
 */
package com.dalronor.smartspaces.domain.schedule

data class TimePeriod(
    val isOwner: Boolean,
    val startsAt: Long,
    val endsAt: Long?
)
