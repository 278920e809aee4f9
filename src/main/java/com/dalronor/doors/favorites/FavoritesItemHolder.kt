/*
 * Binds a FavoritesUnit to a unit row: star state, click callbacks, name, the star's accessibility
 * text and the unit image. Nearby units get the tertiary name color and the Default image state;
 * other units get the secondary color and Disabled. Because holders are reused across rows, bind
 * clears the star listener before restoring its state.
 */
package com.dalronor.doors.favorites

import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.dalronor.core.view.IotUnitImageView
import com.dalronor.doors.R
import com.dalronor.doors.databinding.ItemFavoriteUnitBinding
import com.dalronor.smartspaces.sdk.model.IotUnit

class FavoritesItemHolder(
    private val parent: ViewGroup,
    val binding: ItemFavoriteUnitBinding,
    private val onItemClick: ((IotUnit) -> Unit)?,
    private val onFavoritesClick: ((IotUnit) -> Unit)?
) : FavoriteListViewHolder<FavoritesUnit, ItemFavoriteUnitBinding>(binding.root) {

    private val secondaryColor = ContextCompat.getColor(parent.context, R.color.secondary)
    private val tertiaryColor = ContextCompat.getColor(parent.context, R.color.tertiary)

    override fun bind(favoritesUnit: FavoritesUnit) {
        // Cleared before setting isChecked so that restoring a recycled row's state does not fire
        // the callback bound for the previous unit.
        binding.favoriteStar.setOnCheckedChangeListener(null)
        binding.favoriteStar.isChecked = favoritesUnit.isFavorite
        onFavoritesClick?.let {
            // Any toggle, on or off, reports the unit; the checked value itself is ignored.
            binding.favoriteStar.setOnCheckedChangeListener { _, _ -> it(favoritesUnit.iotUnit) }
        }
        onItemClick?.let {
            binding.root.setOnClickListener { _ -> it(favoritesUnit.iotUnit) }
        }

        binding.displayName.apply {
            text = favoritesUnit.iotUnit.displayName
            setTextColor(if (favoritesUnit.iotUnit.isNearby) tertiaryColor else secondaryColor)
        }

        binding.favoriteStar.contentDescription = favoritesUnit.contentDescription

        binding.image.apply {
            setState(if (favoritesUnit.iotUnit.isNearby) IotUnitImageView.State.Default else IotUnitImageView.State.Disabled)
            setIotUnit(favoritesUnit.iotUnit)
        }
    }
}
