/*
 * Creates navigation directions from the room schedule screen to the open-door destination,
 * passing an openable and a unit id. The companion factory returns a private data class whose
 * arguments Bundle is rebuilt on each read.
 */
package com.dalronor.booking.roomschedule

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalronor.booking.R
import com.dalronor.smartspaces.sdk.model.Openable
import java.io.Serializable

class RoomScheduleFragmentDirections private constructor() {
  private data class ToOpenDoorFragment(
    val openable: Openable?,
    val unitId: String?
  ) : NavDirections {
    override val actionId: Int = R.id.to_openDoorFragment

    override val arguments: Bundle get() {
      val result = Bundle()
      // The branch is chosen by the Openable class, not the value, so a null openable is stored
      // too; Parcelable wins when both apply.
      if (Parcelable::class.java.isAssignableFrom(Openable::class.java)) {
        result.putParcelable("openable", this.openable as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(Openable::class.java)) {
        result.putSerializable("openable", this.openable as Serializable?)
      } else {
        // Thrown when arguments is read, not when the directions are created.
        throw UnsupportedOperationException(Openable::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      result.putString("unitId", this.unitId)
      return result
    }
  }

  companion object {
    fun toOpenDoorFragment(openable: Openable?, unitId: String?): NavDirections =
        ToOpenDoorFragment(openable, unitId)
  }
}
