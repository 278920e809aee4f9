/*
 * Shows a FavoritesHeader by writing its title into the bound layout's title view, whose root view
 * it passes to the base holder.
 */
package com.dalronor.doors.favorites

import android.view.ViewGroup

import com.dalronor.doors.databinding.ItemFavoriteHeaderBinding

class FavoritesHeaderHolder(private val parent: ViewGroup, private val binding: ItemFavoriteHeaderBinding) :
    FavoriteListViewHolder<FavoritesHeader, ItemFavoriteHeaderBinding>(binding.root) {

    override fun bind(model: FavoritesHeader) {
        binding.title.text = model.title
    }
}
