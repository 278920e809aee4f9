/*
 * Shows a space's widgets in a RecyclerView: a MiniIcons widget gets a horizontal strip built in
 * code, and every other widget gets a device row inflated from a layout. ListAdapter diffs each
 * submitted list by id and by equality, so only changed rows are bound again. Row clicks and quick
 * actions go back to SpaceDetailViewModel with the row that is bound.
 */
package com.dalronor.spaces.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dalronor.spaces.R

/** The mini icons on top, then a row for each device with its state and quick action. */
class SpaceDetailAdapter(private val viewModel: SpaceDetailViewModel) :
    ListAdapter<SpaceDetailWidget, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<SpaceDetailWidget>() {
        /**
         * The same id means the same widget, moved or changed; equal data means there is nothing
         * to bind again.
         */
        override fun areItemsTheSame(oldItem: SpaceDetailWidget, newItem: SpaceDetailWidget) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: SpaceDetailWidget, newItem: SpaceDetailWidget) = oldItem == newItem
    }) {

    // Anything that is not MiniIcons gets the row type, and onBindViewHolder casts the holder to
    // match.
    override fun getItemViewType(position: Int) = if (getItem(position) is SpaceDetailWidget.MiniIcons) MINI_ICONS else ROW

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == MINI_ICONS) {
            MiniIconsHolder(LinearLayout(parent.context).apply { orientation = LinearLayout.HORIZONTAL })
        } else {
            RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.viewholder_space_device, parent, false))
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is SpaceDetailWidget.MiniIcons -> (holder as MiniIconsHolder).bind(item)
            is SpaceDetailWidget.Row -> (holder as RowHolder).bind(item)
        }
    }

    private class MiniIconsHolder(private val layout: LinearLayout) : RecyclerView.ViewHolder(layout) {
        fun bind(item: SpaceDetailWidget.MiniIcons) {
            // A recycled strip still holds the previous icons, so they are removed before the new
            // ones are added.
            layout.removeAllViews()
            // Each icon is a square of this size.
            val size = layout.resources.getDimensionPixelSize(R.dimen.space_mini_icon_size)
            item.icons.forEach { icon ->
                layout.addView(ImageView(layout.context).apply {
                    setImageResource(icon.icon)
                    contentDescription = icon.description
                }, LinearLayout.LayoutParams(size, size))
            }
        }
    }

    // Inner so it can reach the adapter's viewModel for its click listeners.
    private inner class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! fails at holder creation if the layout lacks one of these ids.
         */
        private val icon: ImageView = view.findViewById(R.id.device_icon)!!
        private val name: TextView = view.findViewById(R.id.device_name)!!
        private val status: TextView = view.findViewById(R.id.device_status)!!
        private val quickAction: Button = view.findViewById(R.id.device_quick_action)!!

        fun bind(row: SpaceDetailWidget.Row) {
            itemView.contentDescription = row.contentDescription
            itemView.setOnClickListener { viewModel.onRowClicked(row) }
            icon.setImageResource(row.icon)
            name.text = row.name
            status.text = row.status
            quickAction.visibility = if (row.quickAction == null) View.GONE else View.VISIBLE
            quickAction.text = row.quickAction?.label
            // Disabled while this device's change is loading, so it can't be tapped again until
            // the row is bound without loading.
            quickAction.isEnabled = !row.isLoading
            // Listeners are set on each bind so they carry the row that is bound now, not one from
            // before recycling.
            quickAction.setOnClickListener { viewModel.onQuickAction(row) }
        }
    }

    private companion object {
        const val MINI_ICONS = 0
        const val ROW = 1
    }
}
