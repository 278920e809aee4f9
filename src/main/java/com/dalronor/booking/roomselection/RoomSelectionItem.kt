/*
 * A closed set of entry types, where Unit carries id, name, schedule, icon and badge.
 */
package com.dalronor.booking.roomselection

sealed class RoomSelectionItem {

  data class Unit(
    val unitId: String,
    val name: String,
    val schedule: String,
    val icon: Int,
    val badge: Int
  ) : RoomSelectionItem()
}
