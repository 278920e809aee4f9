/*
 * Builds navigation to the space detail screen, carrying id and an optional name.
 */
package com.dalronor.spaces.overview

import android.os.Bundle

import androidx.navigation.NavDirections

import com.dalronor.spaces.R

class SpacesOverviewFragmentDirections {
  private data class ToSpaceDetailFragment(val id: String, val name: String?) : NavDirections {
    override val actionId: Int = R.id.toSpaceDetailFragment

    /**
     * Built anew on each access; a null name is still put under the "name" key.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("id", this.id)
      result.putString("name", this.name)
      return result
    }
  }

  companion object {
    fun toSpaceDetailFragment(id: String, name: String?): NavDirections = ToSpaceDetailFragment(id, name)
  }
}
