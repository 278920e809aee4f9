/*
 * Turns a list of AlarmWidget into rows: submit replaces the list and refreshes every row,
 * getItemViewType maps each widget subtype to a type constant that onCreateViewHolder maps back to
 * its holder class, and onBindViewHolder casts the holder to the class of that same widget.
 * Setting now rebinds the rows so item rows count down against the new time, and only item holders
 * receive the view model.
 */
package com.dalronor.smartworkspace.app.screens.alarm

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalronor.smartworkspace.app.screens.alarm.viewholder.AlarmInfoViewHolder
import com.dalronor.smartworkspace.app.screens.alarm.viewholder.AlarmItemViewHolder
import com.dalronor.smartworkspace.app.screens.alarm.viewholder.AlarmTitleViewHolder

/**
 * The rows of the alarm list, one view holder per [AlarmWidget] type; [now] is the time the
 * countdowns count to.
 */
internal class AlarmAdapter(
    private val viewModel: AlarmViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var widgets: List<AlarmWidget> = emptyList()

    var now: Long = System.currentTimeMillis()
        set(value) {
            field = value
            // Rebinds every row with the new time; title and info rows are rebound too, though
            // only item rows use now.
            notifyItemRangeChanged(0, itemCount)
        }

    fun submit(widgets: List<AlarmWidget>) {
        this.widgets = widgets
        // The whole list is redrawn on each submit, with no comparison against the previous list.
        notifyDataSetChanged()
    }

    override fun getItemCount() = widgets.size

    override fun getItemViewType(position: Int) = when (widgets[position]) {
        is AlarmWidget.Title -> TYPE_TITLE
        is AlarmWidget.Info -> TYPE_INFO
        is AlarmWidget.Item -> TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_TITLE -> AlarmTitleViewHolder(parent)
        TYPE_INFO -> AlarmInfoViewHolder(parent)
        else -> AlarmItemViewHolder(parent, viewModel)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val widget = widgets[position]) {
            is AlarmWidget.Title -> (holder as AlarmTitleViewHolder).bind(widget)
            is AlarmWidget.Info -> (holder as AlarmInfoViewHolder).bind(widget)
            is AlarmWidget.Item -> (holder as AlarmItemViewHolder).bind(widget, now)
        }
    }

    private companion object {
        const val TYPE_TITLE = 0
        const val TYPE_INFO = 1
        const val TYPE_ITEM = 2
    }
}
