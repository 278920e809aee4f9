/*
 * Holds a schedule text and an integer badge together as one value.
 */
package com.dalronor.booking.roomselection

internal data class RoomSelectionIntermediateModel(
  val schedule: String,
  val badge: Int
)
