/*
 * Shows the spaces in a RecyclerView through ListAdapter, which diffs each submitted list in the
 * background and updates only the rows that changed; a tapped space goes to the listener.
 */
package com.dalronor.spaces.overview

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dalronor.spaces.R

/** A tile for each space. */
class SpacesOverviewAdapter(private val listener: SpacesOverviewItemClickListener) :
    ListAdapter<Space, SpacesOverviewAdapter.SpaceItemHolder>(object : DiffUtil.ItemCallback<Space>() {
        /**
         * Rows match by id, so a space whose name changes is rebound in place rather than removed
         * and added again.
         */
        override fun areItemsTheSame(oldItem: Space, newItem: Space) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: Space, newItem: Space) = oldItem == newItem
    }) {

    // The layout's root must be a TextView, as the cast fails otherwise.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SpaceItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.viewholder_space_item, parent, false) as TextView)

    override fun onBindViewHolder(holder: SpaceItemHolder, position: Int) {
        when (val space = getItem(position)) {
            is SpaceItem -> {
                holder.name.text = space.name
                holder.name.setOnClickListener { listener.onSpaceItemClicked(space) }
            }
        }
    }

    class SpaceItemHolder(val name: TextView) : RecyclerView.ViewHolder(name)
}
