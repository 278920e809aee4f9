/*
 * Inflates frag_locker_none_nearby without attaching it to the container, because the fragment
 * manager attaches the returned view; the fragment keeps no state.
 */
package com.dalronor.locker.nonenearby

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dalronor.locker.R

class LockerNoneNearbyFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.frag_locker_none_nearby, container, false)
    }
}
