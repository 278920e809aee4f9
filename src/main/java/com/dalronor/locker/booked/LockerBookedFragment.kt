/*
 * Shows a booked locker's unit and locker names from a Koin-provided view model, sends both open
 * buttons to it and carries out the navigation it emits.
 */
package com.dalronor.locker.booked

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dalronor.locker.databinding.FragLockerBookedBinding
import org.koin.androidx.viewmodel.ext.android.getViewModel

internal class LockerBookedFragment : Fragment() {

    private var binding: FragLockerBookedBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The non-null local shadows the field, so the lambdas below use it directly.
        val binding = FragLockerBookedBinding.inflate(inflater).also { this.binding = it }

        val lockerBookedViewModel = getViewModel<LockerBookedViewModel>()
        // Observers tied to viewLifecycleOwner stop when the view is destroyed, not the fragment.
        lockerBookedViewModel.navigate.observe(viewLifecycleOwner) { it.consume { findNavController().navigate(it) } }
        lockerBookedViewModel.unitName.observe(viewLifecycleOwner) { binding.unitName.text = it }
        lockerBookedViewModel.lockerName.observe(viewLifecycleOwner) { binding.lockerName.text = it }
        binding.openAndEndButton.setOnClickListener { lockerBookedViewModel.openAndEnd() }
        binding.openAndKeepButton.setOnClickListener { lockerBookedViewModel.openAndKeep() }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding releases the destroyed view tree while the fragment instance may
        // live on.
        binding = null
    }
}
