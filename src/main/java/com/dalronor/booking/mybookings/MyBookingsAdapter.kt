/*
 * Binds a paged list of BookingViewItem to rows that show the unit name and a "day, time" text.
 * The Diff object matches rows by id and redraws a row when any field of the data class differs.
 */
package com.dalronor.booking.mybookings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagedListAdapter
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dalronor.booking.R

/** The rows of my bookings (viewholder_paged_booking): the room, and the booking's day and time. */
class MyBookingsAdapter : PagedListAdapter<BookingViewItem, MyBookingsAdapter.ViewHolder>(Diff) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val roomName: TextView = ViewCompat.requireViewById(view, R.id.roomName)
        val meetingTime: TextView = ViewCompat.requireViewById(view, R.id.meetingTime)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.viewholder_paged_booking, parent, false))

    /**
     * getItem returns null for a placeholder that is not loaded yet; both texts are then set to
     * null, so a recycled row does not keep the previous booking's texts.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.roomName.text = item?.unitName
        holder.meetingTime.text = item?.let { "${it.day}, ${it.time}" }
    }

    /**
     * getItem is protected in PagedListAdapter, so this is how the swipe callback finds the
     * booking under a row.
     */
    fun itemAt(position: Int): BookingViewItem? = getItem(position)

    private object Diff : DiffUtil.ItemCallback<BookingViewItem>() {
        override fun areItemsTheSame(oldItem: BookingViewItem, newItem: BookingViewItem) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: BookingViewItem, newItem: BookingViewItem) = oldItem == newItem
    }
}
