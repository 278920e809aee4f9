/*
 * Drives the box-opening screen from LockerOpeningViewModel's state. Progress updates change the
 * text. Success plays the door animation, waits 1.5 seconds and then leaves the screen. Failure
 * replaces the screen with the error screen, which carries the same unit and endUsage so that its
 * retry comes back here.
 */
package com.dalronor.locker.opening

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.dalronor.locker.LockerNavigationGraphDirections
import com.dalronor.locker.R
import com.dalronor.locker.databinding.FragLockerOpeningBinding
import com.dalronor.locker.error.LockerErrorFragment
import com.dalronor.smartspaces.sdk.OpeningProgress
import com.dalronor.smartspaces.sdk.model.IotUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Arguments "iotUnit" and "endUsage". Once the box is open its door swings open; then the booking
 * is ended (endUsage) or the locker tab shows it again.
 */
class LockerOpeningFragment : Fragment() {

    /**
     * Lazy because a Fragment's arguments are set after it is constructed. requireArguments and
     * the cast throw if the bundle lacks an IotUnit under this key.
     */
    @Suppress("DEPRECATION")
    private val unit: IotUnit by lazy { requireArguments().getSerializable("iotUnit") as IotUnit }
    /**
     * A missing flag reads as false.
     */
    private val endUsage: Boolean by lazy { requireArguments().getBoolean("endUsage") }

    /**
     * Reading unit here forces the bundle lookup when the view model is first created.
     */
    private val viewModel: LockerOpeningViewModel by viewModel { parametersOf(unit) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragLockerOpeningBinding.inflate(inflater, container, false)
        // Each emission either replaces the text or leaves the screen. A Failed state's exception
        // is not used: the error screen gets Open(unit, endUsage), so retrying repeats this same
        // opening.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            when (state) {
                is LockerOpeningViewModel.State.Opening -> binding.text.setText(
                    when (state.progress) {
                        // Only Connecting has its own text; every other progress, null included,
                        // shows the searching text.
                        OpeningProgress.Connecting -> R.string.label_locker_opening_connecting
                        else -> R.string.label_locker_opening_searching
                    }
                )
                LockerOpeningViewModel.State.Opened -> {
                    binding.text.setText(R.string.label_locker_opening_success)
                    LockerOpeningAnimation.start(binding.lockerImageFront)
                    // Launched in the view's lifecycle scope, so no navigation happens if the view
                    // is destroyed during the delay. A recreated view gets the last state again
                    // from LiveData, so an Opened state replays the animation and restarts the
                    // wait.
                    viewLifecycleOwner.lifecycleScope.launch {
                        delay(SHOW_OPENED_MILLIS)
                        // With endUsage the ending screen follows; otherwise the screen pops back
                        // to where it came from.
                        if (endUsage) findNavController().navigate(LockerOpeningFragmentDirections.toLockerEndingFragment())
                        else findNavController().navigateUp()
                    }
                }
                is LockerOpeningViewModel.State.Failed -> findNavController().navigate(
                    LockerNavigationGraphDirections.toLockerError(LockerErrorFragment.Arguments.Open(unit, endUsage))
                )
            }
        }
        return binding.root
    }

    private companion object {
        /**
         * 1 500 ms, the time the opened box stays on screen before the navigation.
         */
        const val SHOW_OPENED_MILLIS = 1_500L
    }
}
