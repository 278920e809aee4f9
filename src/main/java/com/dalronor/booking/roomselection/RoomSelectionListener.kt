/*
 * A callback that is handed the chosen Unit entry from the room selection.
 */
package com.dalronor.booking.roomselection

interface RoomSelectionListener {
  fun onRoomSelected(item: RoomSelectionItem.Unit)
}
