/*
 * Builds the holders for favorite rows. create inflates the view binding for the view type, 1 for
 * a unit row and 2 for a header row, and passes the click callbacks only to the unit holder. Each
 * subclass fills its views in bind.
 */
package com.dalronor.doors.favorites

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalronor.doors.databinding.ItemFavoriteHeaderBinding
import com.dalronor.doors.databinding.ItemFavoriteUnitBinding
import com.dalronor.smartspaces.sdk.model.IotUnit

sealed class FavoriteListViewHolder<T : FavoriteListItemModel, B>(view: View) : RecyclerView.ViewHolder(view) {

    abstract fun bind(model: T)

    companion object {
        // Any other view type throws IllegalArgumentException. The unchecked cast lets the adapter
        // treat every holder subclass as one type.
        fun create(
            parent: ViewGroup,
            viewType: Int,
            onItemClick: ((iotUnit: IotUnit) -> Unit)?,
            onFavoritesClick: ((iotUnit: IotUnit) -> Unit)?
        ): FavoriteListViewHolder<FavoriteListItemModel, Any> =
            @Suppress("UNCHECKED_CAST")
            LayoutInflater.from(parent.context).let { inflater ->
                when (viewType) {
                    // unit item
                    1 ->
                        FavoritesItemHolder(parent, ItemFavoriteUnitBinding.inflate(inflater), onItemClick, onFavoritesClick)
                    // header item
                    2 -> FavoritesHeaderHolder(parent, ItemFavoriteHeaderBinding.inflate(inflater))
                    else -> throw IllegalArgumentException("unknown view type")
                }
            } as FavoriteListViewHolder<FavoriteListItemModel, Any>
    }
}
