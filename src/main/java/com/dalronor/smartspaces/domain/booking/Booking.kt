package com.dalronor.smartspaces.domain.booking

/**
 * A booking of a unit; the times are epoch millis (the ISO8601DateTime adapter's type), endsAt may be open.
 */
data class Booking(
    val id: String,
    val unit: String,
    val startsAt: Long,
    val endsAt: Long?,
    val unitId: String
)
