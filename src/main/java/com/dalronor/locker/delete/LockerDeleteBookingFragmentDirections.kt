/*
 * Builds the navigation action that leads from the delete-booking screen to the locker-ended
 * screen and carries an IotUnit to it. The public factory in the companion object returns a
 * private NavDirections implementation. That implementation writes the unit into a Bundle under
 * the key "iotUnit" only when the navigation component reads its arguments. Two instances are
 * equal, and hash alike, exactly when their IotUnit values are equal.
 */
package com.dalronor.locker.delete

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalronor.locker.R
import com.dalronor.smartspaces.sdk.model.IotUnit
import java.io.Serializable

public class LockerDeleteBookingFragmentDirections {
  private class ToLockerEndedFragment(
    private val iotUnit: IotUnit
  ) : NavDirections {
    public override val actionId: Int
      get() = R.id.to_lockerEndedFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // The check runs on the declared class rather than the instance, and Parcelable is tested
        // first, so a type implementing both interfaces is stored as a Parcelable.
        if (Parcelable::class.java.isAssignableFrom(IotUnit::class.java)) {
          result.putParcelable("iotUnit", this.iotUnit as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(IotUnit::class.java)) {
          result.putSerializable("iotUnit", this.iotUnit as Serializable)
        } else {
          // This is thrown when the arguments are read during navigation, not when the factory
          // builds the action.
          throw UnsupportedOperationException(IotUnit::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }

    public override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      if (other !is ToLockerEndedFragment) {
        return false
      }
      if (iotUnit != other.iotUnit) {
        return false
      }
      return true
    }

    public override fun hashCode(): Int = iotUnit.hashCode()

    public override fun toString(): String = "ToLockerEndedFragment(iotUnit=" + iotUnit + ")"
  }

  public companion object {
    public fun toLockerEndedFragment(iotUnit: IotUnit): NavDirections =
        ToLockerEndedFragment(iotUnit)
  }
}
