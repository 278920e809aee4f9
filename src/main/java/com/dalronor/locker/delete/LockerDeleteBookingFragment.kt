/*
 * Only forwards the view model's navigation events to the nav controller; the view model decides
 * each destination.
 */
package com.dalronor.locker.delete

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dalronor.locker.databinding.FragLockerDeleteBookingBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

/** Ends the current locker booking, then shows that it ended (or the error). */
class LockerDeleteBookingFragment : Fragment() {

    private val viewModel: LockerDeleteBookingViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragLockerDeleteBookingBinding.inflate(inflater, container, false)
        // Observed with viewLifecycleOwner, so no navigation is attempted after the view is
        // destroyed.
        viewModel.navigation.observe(viewLifecycleOwner) { it.consume { directions -> findNavController().navigate(directions) } }
        return binding.root
    }
}
