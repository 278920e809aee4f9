/*
 * Runs the door-opening screen. The Fragment inflates its view binding, then ties each LiveData of
 * the Koin-provided OpenUnitViewModel to one view, so the ViewModel alone decides visibility,
 * text, background and animation. Success or failure triggers a vibration plus a circular
 * animation, a pop-back flag closes the screen, and a five-second coroutine cancels an opening
 * still Loading. The binding field is set only between onCreateView and onDestroyView.
 */
package com.dalronor.doors.opening

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.dalronor.core.animation.startCircularAnimation
import com.dalronor.core.view.animate
import com.dalronor.core.view.setVisibility
import com.dalronor.doors.Feedback
import com.dalronor.doors.databinding.FragmentOpenDoorBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import timber.log.Timber
import kotlin.time.Duration.Companion.seconds

class OpenDoorFragment : Fragment() {

    /**
     * The navigation arguments are read inside the factory, so openable and unitId reach the
     * ViewModel as parameters the first time viewModel is accessed.
     */
    private val viewModel: OpenUnitViewModel by viewModel {
        val args: OpenDoorFragmentArgs by navArgs()
        parametersOf(args.openable, args.unitId)
    }
    private var binding: FragmentOpenDoorBinding? = null
    private val feedback: Feedback by inject()

    /**
     * The delay only sets the vibration length; the circular animation always runs for one second.
     * For example, success vibrates for 66 ms and failure for 333 ms.
     */
    private fun finishDelayedWithFeedback(delay: Long, binding: FragmentOpenDoorBinding) {
        feedback.vibrate(delay)
        startCircularAnimation(binding.openingBackground, 1.seconds)
    }

    /**
     * This only cancels if the opening is still Loading; if it already succeeded or failed before
     * the timeout, nothing happens.
     */
    private fun finishSearchTimeout() {
        if (viewModel.stateLiveData.value == OpenUnitViewModel.State.Loading) {
            viewModel.cancelOpening()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inside with, names like waves, target and unitName are views of this binding. Every
        // observer uses viewLifecycleOwner, so the observers stop when the view is destroyed.
        with(FragmentOpenDoorBinding.inflate(inflater)) {
            binding = this
            viewModel.shouldPopBackStack.observe(viewLifecycleOwner) {
                if (it == true) {
                    findNavController().popBackStack()
                }
            }
            viewModel.stateLiveData.observe(viewLifecycleOwner) {
                when {
                    // Any state other than OpeningSuccess or OpeningFailed is ignored here.
                    it == OpenUnitViewModel.State.OpeningSuccess -> finishDelayedWithFeedback(66L, this)
                    it == OpenUnitViewModel.State.OpeningFailed -> finishDelayedWithFeedback(333L, this)
                }
            }
            // cancel the opening if it is still loading after the search timeout
            lifecycleScope.launch {
                delay(5_000)
                finishSearchTimeout()
            }
            viewModel.errorMessage.observe(viewLifecycleOwner) { errorMessage ->
                errorMessage.consume { message ->
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }
            }
            viewModel.wavesVisibleLiveData.observe(viewLifecycleOwner) { isVisible ->
                waves.setVisibility(isVisible)
                waves.animate(isVisible)
            }

            viewModel.targetVisibilityLiveData.observe(viewLifecycleOwner) { isVisible ->
                target.setVisibility(isVisible)
            }

            viewModel.unitNameLabelVisibilityLiveData.observe(viewLifecycleOwner) { isVisible ->
                unitName.setVisibility(isVisible)
            }

            viewModel.progressBarVisibilityLiveData.observe(viewLifecycleOwner) { isVisible ->
                progress.setVisibility(isVisible)
            }

            viewModel.openingMessageVisibilityLiveData.observe(viewLifecycleOwner) { isVisible ->
                openingMessage.setVisibility(isVisible)
            }

            viewModel.headerContainerBackgroundLiveData.observe(viewLifecycleOwner) { background ->
                openingBackground.background = background
            }

            viewModel.iotUnitLiveData.observe(viewLifecycleOwner) { iotUnit ->
                target.setIotUnit(iotUnit)
            }

            viewModel.iotUnitStateLiveData.observe(viewLifecycleOwner) { state ->
                target.setState(state)
            }

            viewModel.unitNameLabelTextLiveData.observe(viewLifecycleOwner) { label ->
                unitName.text = label
            }

            viewModel.animationStateLiveData.observe(viewLifecycleOwner) { animationState ->
                animationState.imageRes?.let { imageRes ->
                    Timber.d("set image res: $imageRes")
                    targetOpeningAnimation.setImageResource(imageRes)
                }
                targetOpeningAnimation.setVisibility(animationState.animate)
                targetOpeningAnimation.animate(animationState.animate)
            }

            // This returns from onCreateView itself with the inflated root view.
            return root
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding here keeps the fragment from holding views after they are
        // destroyed.
        binding = null
    }

    companion object
}
