/*
 * Shows an info item of the alarm list as a row inflated from alarm_info_viewholder.
 */
package com.dalronor.smartworkspace.app.screens.alarm.viewholder

import android.view.ViewGroup
import android.widget.TextView
import at.kimba.smartspaces.R
import com.dalronor.core.BaseRecyclerViewHolder
import com.dalronor.smartworkspace.app.screens.alarm.AlarmWidget

internal class AlarmInfoViewHolder(viewGroup: ViewGroup) :
        BaseRecyclerViewHolder(R.layout.alarm_info_viewholder, viewGroup) {

    fun bind(widget: AlarmWidget.Info) {
        // Looked up on every bind; the !! throws if the layout lacks this id.
        itemView.findViewById<TextView>(R.id.alarm_info_textview)!!.setText(widget.info)
    }
}
