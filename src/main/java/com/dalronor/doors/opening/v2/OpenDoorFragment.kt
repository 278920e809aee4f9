/*
 * Shows the result of opening one access point and leaves the screen once the attempt settles. The
 * access point id comes from the navigation arguments and is passed to the view model. The view
 * model's state flow is read twice: Compose collects it to pick what to draw, and a LiveData
 * observer on the view lifecycle reacts to the success, failure and not-available states. On those
 * states it may vibrate, then navigates up after a delay.
 */
package com.dalronor.doors.opening.v2

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.lifecycle.asLiveData
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.dalronor.doors.Feedback
import com.dalronor.doors.R
import com.dalronor.doors.screen.AccessPointView
import com.dalronor.doors.screen.AccessPointViewState
import com.dalronor.doors.screen.DisplayAccessPoint
import com.google.accompanist.appcompattheme.AppCompatTheme
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class OpenDoorFragment : Fragment() {

    /**
     * Lazily created on first access; navArgs parses the fragment's argument bundle through
     * OpenDoorFragmentArgs.fromBundle, so a missing or null accessPointId throws at that point.
     */
    private val viewModel: OpenDoorViewModel by viewModel {
        parametersOf(navArgs<OpenDoorFragmentArgs>().value.accessPointId)
    }
    private val feedback: Feedback by inject()
    /**
     * The injection parameter reads viewLifecycleOwner, which exists only while the fragment has a
     * view, so this handler must first be touched after onCreateView.
     */
    private val lifecycleHandler: Handler by inject { parametersOf(viewLifecycleOwner) }

    private fun closeFragmentWithDelay() {
        // Handler.postDelayed takes milliseconds, so the screen closes 2000 ms after a terminal
        // state is reached.
        lifecycleHandler.postDelayed({ findNavController().navigateUp() }, 2000)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                AppCompatTheme {
                    // The initial value lets the first frame show the progress spinner before the
                    // flow emits anything.
                    OpenDoorView(
                        openingState = viewModel.openDoorStateFlow.collectAsState(initial = OpenDoorViewModel.State.Initializing).value
                    )
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initializing and Opening fall through the when with no side effect; only the three
        // settled states below schedule the close.
        viewModel.openDoorStateFlow.asLiveData().observe(viewLifecycleOwner) { state ->
            when {
                state is OpenDoorViewModel.State.Success -> {
                    // Success and Failed pass different values to vibrate, so the two outcomes
                    // feel distinct.
                    feedback.vibrate(66)
                    closeFragmentWithDelay()
                }
                state is OpenDoorViewModel.State.Failed -> {
                    feedback.vibrate(333)
                    closeFragmentWithDelay()
                }
                // Compared with == rather than is, like the singleton cases matched in
                // OpenDoorView.
                state == OpenDoorViewModel.State.AccessPointNotAvailable -> {
                    closeFragmentWithDelay()
                }
            }
        }
    }

    companion object
}

/**
 * Full-screen centred spinner; the "progress" test tag lets UI tests find it.
 */
@Composable
fun InitializingOpenDoorView() {
    Box(
        modifier = Modifier.fillMaxWidth().fillMaxHeight().testTag("progress"),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}

/**
 * Error text sits near the top, inset by 32 dp of outer padding plus 64 dp of vertical padding.
 */
@Composable
fun AccessPointNotAvailableView() {
    Box(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        contentAlignment = Alignment.TopCenter
    ) {
        Text(
            text = stringResource(R.string.label_locker_error),
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 64.dp),
            fontSize = 24.sp
        )
    }
}

/**
 * Maps each view-model state to exactly one composable, so each state has one layout.
 */
@Composable
fun OpenDoorView(openingState: OpenDoorViewModel.State) {
    when (openingState) {
        OpenDoorViewModel.State.Initializing -> {
            InitializingOpenDoorView()
        }
        OpenDoorViewModel.State.AccessPointNotAvailable -> {
            AccessPointNotAvailableView()
        }
        is OpenDoorViewModel.State.Opening -> {
            DisplayAccessPoint(openingState.accessPointView, AccessPointViewState.Opening)
        }
        is OpenDoorViewModel.State.Success -> {
            OpenDoorResultView(true, openingState.accessPointView)
        }
        is OpenDoorViewModel.State.Failed -> {
            OpenDoorResultView(false, openingState.accessPointView)
        }
    }
}

@Composable
fun OpenDoorResultView(isSuccess: Boolean, accessPointView: AccessPointView) {
    // The 0.2 alpha keeps the success or error colour as a faint tint instead of a solid fill.
    val backgroundModifier = Modifier.fillMaxWidth().fillMaxHeight().alpha(0.2f)
    val backgroundColor = if (isSuccess) {
        colorResource(R.color.success)
    } else {
        colorResource(R.color.error)
    }
    // tinted full-size background behind the result content
    Box(modifier = backgroundModifier.background(backgroundColor).testTag("state-background"))
    // The column is emitted after the tint box, so in a stacking parent it draws on top of the
    // tint.
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Only failures get an extra explanatory label above the access point.
        if (!isSuccess) {
            Text(
                text = stringResource(R.string.label_door_opening_failed),
                modifier = Modifier.padding(32.dp).align(Alignment.CenterHorizontally),
                color = colorResource(R.color.primary)
            )
        }
        // The result state passed here follows isSuccess, matching the background colour chosen
        // above.
        DisplayAccessPoint(
            accessPointView,
            if (isSuccess) AccessPointViewState.Result.Success else AccessPointViewState.Result.Error
        )
    }
}
