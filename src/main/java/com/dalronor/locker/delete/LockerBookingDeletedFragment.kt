/*
 * Shows the name of the box whose booking ended and offers to book that same box again.
 */
package com.dalronor.locker.delete

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dalronor.locker.LockerGroupSelection
import com.dalronor.locker.R
import com.dalronor.locker.databinding.FragLockerBookingDeletedBinding
import com.dalronor.locker.error.LockerErrorFragmentDirections
import com.dalronor.smartspaces.sdk.model.IotUnit

/** The booking of the box in argument "iotUnit" has ended; "book again" books the same box. */
class LockerBookingDeletedFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragLockerBookingDeletedBinding.inflate(inflater, container, false)
        // The "iotUnit" argument is required; without it, the non-null cast throws.
        @Suppress("DEPRECATION")
        val unit = requireArguments().getSerializable("iotUnit") as IotUnit
        binding.text1.setText(R.string.label_locker_booking_ended)
        binding.text2.text = unit.displayName
        binding.bookAgain.setOnClickListener {
            // Passing the box both as its group and as iotUnit makes the create screen request
            // that same box rather than any box of the group.
            findNavController().navigate(LockerErrorFragmentDirections.toLockerCreateBookingFragment(LockerGroupSelection.from(unit), unit))
        }
        return binding.root
    }
}
