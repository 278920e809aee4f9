package com.dalronor.doors.opening.v2

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.asLiveData
import androidx.navigation.fragment.findNavController
import androidx.navigation.navArgs
import com.google.accompanist.appcompattheme.AppCompatTheme
import com.dalronor.doors.Feedback
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class OpenDoorFragment : Fragment() {

    private val viewModel: OpenDoorViewModel by viewModel {
        parametersOf(navArgs<OpenDoorFragmentArgs>().value.accessPointId)
    }
    private val feedback: Feedback by inject()
    /**
     * Resolved lazily on first use, so viewLifecycleOwner is read only when a close is scheduled,
     * after the view exists.
     */
    private val lifecycleHandler: Handler by inject { parametersOf(viewLifecycleOwner) }

    private fun closeFragmentWithDelay() {
        // Waits 2000 ms so the result stays visible before navigating up.
        lifecycleHandler.postDelayed({ findNavController().navigateUp() }, 2000)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                AppCompatTheme {
                    // Shows Initializing until the flow emits its first state.
                    OpenDoorView(
                        state = viewModel.openDoorStateFlow.collectAsState(initial = OpenDoorViewModel.State.Initializing).value
                    )
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Side effects only, tied to the view lifecycle; the Compose content collects the same
        // flow separately for rendering. States not matched below do nothing.
        viewModel.openDoorStateFlow.asLiveData().observe(viewLifecycleOwner) { state ->
            when {
                state is OpenDoorViewModel.State.Success -> {
                    // Success and Failed pass different values so the two outcomes feel different.
                    feedback.vibrate(66)
                    closeFragmentWithDelay()
                }
                state is OpenDoorViewModel.State.Failed -> {
                    feedback.vibrate(333)
                    closeFragmentWithDelay()
                }
                // Compared with == rather than is; this state gets no vibration, only the delayed
                // close.
                state == OpenDoorViewModel.State.AccessPointNotAvailable -> {
                    closeFragmentWithDelay()
                }
            }
        }
    }

    companion object
}
