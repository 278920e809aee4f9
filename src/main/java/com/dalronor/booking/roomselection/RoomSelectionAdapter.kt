/*
 * Shows the bookable rooms handed in through submitList, binding each row's icon, name, schedule
 * text and badge, and passes row taps to the listener. DiffUtil matches rows by unitId and rebinds
 * only rows whose item no longer equals the old one.
 */
package com.dalronor.booking.roomselection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dalronor.booking.R

/** The bookable rooms (viewholder_bookable_unit): icon, name, availability text and badge. */
class RoomSelectionAdapter(private val listener: RoomSelectionListener) :
    ListAdapter<RoomSelectionItem.Unit, RoomSelectionAdapter.ViewHolder>(Diff) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * requireViewById throws at creation if the layout lacks one of these ids, so a broken
         * layout fails at once instead of at bind time.
         */
        val icon: ImageView = ViewCompat.requireViewById(view, R.id.icon)
        val name: TextView = ViewCompat.requireViewById(view, R.id.unit_name)
        val text: TextView = ViewCompat.requireViewById(view, R.id.text)
        val badge: ImageView = ViewCompat.requireViewById(view, R.id.badge)
    }

    /**
     * The row is inflated against the parent for its layout params but not attached, because the
     * RecyclerView adds it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.viewholder_bookable_unit, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.icon.setImageResource(item.icon)
        holder.name.text = item.name
        holder.text.text = item.schedule
        holder.badge.setImageResource(item.badge)
        // The listener is set again on every bind, so a recycled row always reports the item it
        // currently shows.
        holder.itemView.setOnClickListener { listener.onRoomSelected(item) }
    }

    private object Diff : DiffUtil.ItemCallback<RoomSelectionItem.Unit>() {
        /**
         * Identity is the unitId alone; a room whose name or schedule changed counts as the same
         * row and is redrawn in place.
         */
        override fun areItemsTheSame(oldItem: RoomSelectionItem.Unit, newItem: RoomSelectionItem.Unit) = oldItem.unitId == newItem.unitId
        override fun areContentsTheSame(oldItem: RoomSelectionItem.Unit, newItem: RoomSelectionItem.Unit) = oldItem == newItem
    }
}
