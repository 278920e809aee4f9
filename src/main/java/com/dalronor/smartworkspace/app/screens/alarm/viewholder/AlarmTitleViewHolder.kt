/*
 * Shows a title item of the alarm list as a row inflated from alarm_title_viewholder.
 */
package com.dalronor.smartworkspace.app.screens.alarm.viewholder

import android.view.ViewGroup
import android.widget.TextView
import at.kimba.smartspaces.R
import com.dalronor.core.BaseRecyclerViewHolder
import com.dalronor.smartworkspace.app.screens.alarm.AlarmWidget

internal class AlarmTitleViewHolder(viewGroup: ViewGroup) :
        BaseRecyclerViewHolder(R.layout.alarm_title_viewholder, viewGroup) {

    fun bind(widget: AlarmWidget.Title) {
        // Found anew on each bind; the !! throws if the layout has no such id.
        itemView.findViewById<TextView>(R.id.alarm_title_textview)!!.setText(widget.title)
    }
}
