/*
 * A view holder that inflates the "new space" layout into the given parent.
 */
package com.dalronor.spaces.overview.viewholder

import android.view.ViewGroup
import com.dalronor.core.BaseRecyclerViewHolder
import com.dalronor.spaces.R

class SpaceNewViewHolder(viewGroup: ViewGroup) :
    BaseRecyclerViewHolder(R.layout.viewholder_space_new, viewGroup)
