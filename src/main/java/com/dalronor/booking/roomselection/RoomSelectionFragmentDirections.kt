/*
 * Builds the navigation action toward the room schedule screen with a start date, unit id and unit
 * name. The companion factory returns a private data class that packs these values into a Bundle
 * whenever arguments is read.
 */
package com.dalronor.booking.roomselection

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalronor.booking.R
import java.io.Serializable
import org.threeten.bp.LocalDate

class RoomSelectionFragmentDirections private constructor() {
  private data class ToRoomScheduleFragment(
    val startDate: LocalDate,
    val unitId: String,
    val unitName: String
  ) : NavDirections {
    override val actionId: Int = R.id.to_roomScheduleFragment

    override val arguments: Bundle get() {
      val result = Bundle()
      // LocalDate's type is checked at runtime: Parcelable is tried first, then Serializable, and
      // if neither applies, reading arguments throws.
      if (Parcelable::class.java.isAssignableFrom(LocalDate::class.java)) {
        result.putParcelable("startDate", this.startDate as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(LocalDate::class.java)) {
        result.putSerializable("startDate", this.startDate as Serializable)
      } else {
        throw UnsupportedOperationException(LocalDate::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // Both strings go in under keys that match their property names.
      result.putString("unitId", this.unitId)
      result.putString("unitName", this.unitName)
      return result
    }
  }

  companion object {
    public fun toRoomScheduleFragment(
      startDate: LocalDate,
      unitId: String,
      unitName: String
    ): NavDirections = ToRoomScheduleFragment(startDate, unitId, unitName)
  }
}
