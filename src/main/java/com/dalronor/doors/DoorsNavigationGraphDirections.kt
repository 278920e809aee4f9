/*
 * Creates NavDirections for two navigation actions. Each pairs an action id with an argument
 * Bundle that is rebuilt every time arguments is read. Callers go through the companion factories,
 * and the private data classes give the directions value equality.
 */
package com.dalronor.doors

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalronor.smartspaces.sdk.model.Openable
import java.io.Serializable

class DoorsNavigationGraphDirections private constructor() {
  private data class ToOpenDoorFragment(
    val openable: Openable?,
    val unitId: String?
  ) : NavDirections {
    override val actionId: Int = R.id.toOpenDoorFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The check uses the declared Openable type, not the runtime value, so a null openable
        // still takes a branch. If Openable is neither Parcelable nor Serializable, reading
        // arguments throws.
        if (Parcelable::class.java.isAssignableFrom(Openable::class.java)) {
          result.putParcelable("openable", this.openable as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Openable::class.java)) {
          result.putSerializable("openable", this.openable as Serializable?)
        } else {
          throw UnsupportedOperationException(Openable::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A null unitId is still stored under its key.
        result.putString("unitId", this.unitId)
        return result
      }
  }

  private data class ToOpenDoorFragment2(
    val accessPointId: String
  ) : NavDirections {
    override val actionId: Int = R.id.toOpenDoorFragment2

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The access point id is the only argument for this action.
        result.putString("accessPointId", this.accessPointId)
        return result
      }
  }

  companion object {
    fun toOpenDoorFragment(openable: Openable?, unitId: String?): NavDirections =
        ToOpenDoorFragment(openable, unitId)

    fun toOpenDoorFragment2(accessPointId: String): NavDirections =
        ToOpenDoorFragment2(accessPointId)
  }
}
