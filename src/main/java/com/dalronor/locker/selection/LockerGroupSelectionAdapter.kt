/*
 * Shows locker groups in a RecyclerView and reports taps. Items arrive through ListAdapter's
 * submitList, which uses Diff to update only the rows that changed.
 */
package com.dalronor.locker.selection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dalronor.locker.LockerGroupSelection
import com.dalronor.locker.R

/** The grid of locker groups; a tap hands the group to [onSelected]. */
class LockerGroupSelectionAdapter(
    private val onSelected: (LockerGroupSelection) -> Unit
) : ListAdapter<LockerGroupSelection, LockerGroupSelectionAdapter.ViewHolder>(Diff) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up once per holder; requireViewById throws if the layout lacks this id.
         */
        val name: TextView = view.requireViewById(R.id.viewholder_locker_group_selection_name)
    }

    /**
     * attachToRoot is false because the RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.viewholder_locker_group_selection, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.name.text = item.displayName
        // Set on each bind, so a recycled holder reports the item it shows now and not an earlier
        // one.
        holder.itemView.setOnClickListener { onSelected(item) }
    }

    private object Diff : DiffUtil.ItemCallback<LockerGroupSelection>() {
        /**
         * The same id means the same row. A changed name with the same id rebinds that row instead
         * of removing it and inserting a new one.
         */
        override fun areItemsTheSame(oldItem: LockerGroupSelection, newItem: LockerGroupSelection) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: LockerGroupSelection, newItem: LockerGroupSelection) = oldItem == newItem
    }
}
