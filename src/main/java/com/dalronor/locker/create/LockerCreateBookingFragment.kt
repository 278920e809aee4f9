/*
 * Shows a looping loading animation while its view model books a locker, then acts on the view
 * model's events. navigate leads to the error screen, and booked goes back up to the previous
 * screen.
 */
package com.dalronor.locker.create

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dalronor.core.animation.LoadingAnimation
import com.dalronor.locker.LockerGroupSelection
import com.dalronor.locker.databinding.FragLockerCreateBookingBinding
import com.dalronor.smartspaces.sdk.model.IotUnit
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/** Arguments "groupSelection" and "iotUnit" (null: any box of the group). */
class LockerCreateBookingFragment : Fragment() {

    /**
     * The lambda runs on first access, in onCreateView, once the arguments exist. A missing
     * "groupSelection" makes the non-null cast throw, while a missing "iotUnit" gives null.
     */
    private val viewModel: LockerCreateBookingViewModel by viewModel {
        val arguments = requireArguments()
        @Suppress("DEPRECATION")
        parametersOf(arguments.getSerializable("groupSelection") as LockerGroupSelection, arguments.getSerializable("iotUnit") as IotUnit?)
    }

    private var loadingAnimation: LoadingAnimation? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragLockerCreateBookingBinding.inflate(inflater, container, false)
        // label is a string resource id, so setText takes its Int overload.
        binding.lockerLabel.setText(viewModel.label)
        loadingAnimation = LoadingAnimation(
            listOf(binding.lockerCreateBookingImage0, binding.lockerCreateBookingImage1, binding.lockerCreateBookingImage2),
            LoadingAnimation.createValueAnimator()
        )
        // Observing with viewLifecycleOwner ends both observations along with the view.
        viewModel.navigate.observe(viewLifecycleOwner) { it.consume { directions -> findNavController().navigate(directions) } }
        viewModel.booked.observe(viewLifecycleOwner) { it.consume { findNavController().navigateUp() } }
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        loadingAnimation?.start(true)
    }

    override fun onStop() {
        super.onStop()
        loadingAnimation?.start(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped with the view so that the animation keeps no reference to the destroyed image
        // views.
        loadingAnimation = null
    }
}
