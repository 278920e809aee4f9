/*
 * Shows favorite units and headers in a RecyclerView. ListAdapter diffs each submitted list with
 * diffCallback. A row's type picks its holder in FavoriteListViewHolder.create, and the click
 * callbacks kept here go to each new holder.
 */
package com.dalronor.doors.favorites

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.dalronor.core.UniqueIdMap
import com.dalronor.smartspaces.sdk.model.IotUnit

class FavoriteListAdapter : ListAdapter<FavoriteListItemModel, FavoriteListViewHolder<FavoriteListItemModel, Any>>(diffCallback) {

    private val uniqueIdMap = UniqueIdMap()

    init {
        // Stable ids come from getItemId and let RecyclerView track a row across changes.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        val item = getItem(position)

        // Units key on unit id and headers on title, the same keys areItemsTheSame compares, so
        // stable ids and diffing agree.
        return when (item) {
            is FavoritesUnit -> uniqueIdMap.get(item.iotUnit.id)
            is FavoritesHeader -> uniqueIdMap.get(item.title)
        }
    }

    override fun getItemViewType(position: Int) = getItem(position).type

    /**
     * Both callbacks are read only in onCreateViewHolder, so set them before rows are created;
     * holders made earlier keep the old values.
     */
    private var onItemClick: ((iotUnit: IotUnit) -> Unit)? = null
    private var onFavoritesClick: ((iotUnit: IotUnit) -> Unit)? = null

    fun setOnFavoritesClick(onFavoritesClick: ((iotUnit: IotUnit) -> Unit)?) {
        this.onFavoritesClick = onFavoritesClick
    }

    fun setOnItemClick(onItemClick: ((iotUnit: IotUnit) -> Unit)?) {
        this.onItemClick = onItemClick
    }

    override fun onBindViewHolder(itemHolder: FavoriteListViewHolder<FavoriteListItemModel, Any>, position: Int) {
        itemHolder.bind(getItem(itemHolder.adapterPosition))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteListViewHolder<FavoriteListItemModel, Any> {
        return FavoriteListViewHolder.create(parent, viewType, onItemClick, onFavoritesClick)
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<FavoriteListItemModel>() {

            override fun areContentsTheSame(oldItem: FavoriteListItemModel, newItem: FavoriteListItemModel) = oldItem == newItem

            // Items of different kinds never match, so a header replaced by a unit counts as a
            // remove plus an insert.
            override fun areItemsTheSame(oldItem: FavoriteListItemModel, newItem: FavoriteListItemModel) = when {
                oldItem is FavoritesUnit && newItem is FavoritesUnit -> oldItem.iotUnit.id == newItem.iotUnit.id
                oldItem is FavoritesHeader && newItem is FavoritesHeader -> oldItem.title == newItem.title
                else -> false
            }
        }
    }
}
