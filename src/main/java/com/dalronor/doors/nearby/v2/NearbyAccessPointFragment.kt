/*
 * Shows the nearby access-point screen in a Compose view, feeds it the view model's state and
 * sends clicks back to the view model. The screen hands over its scanning animation, which the
 * fragment then starts and stops in step with its own start and stop. Navigation actions from the
 * view model are observed for as long as the view exists.
 */
package com.dalronor.doors.nearby.v2

import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import com.google.accompanist.appcompattheme.AppCompatTheme
import com.dalronor.core.animation.AnimationRepository
import com.dalronor.core.view.ViewModelResultFragment
import com.dalronor.core.view.animate
import com.dalronor.core.view.setResult
import com.dalronor.doors.DoorTabs
import com.dalronor.doors.nearby.v2.NearbyAccessPointViewModel.Action.Navigate
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class NearbyAccessPointFragment : Fragment(), ViewModelResultFragment {

    private val animationRepository: AnimationRepository by inject()
    private val nearbyAccessPointViewModel: NearbyAccessPointViewModel by viewModel()

    /**
     * Assigned from the compose callback, which runs after onStart; it starts at once when the
     * fragment is already started.
     */
    private var scanningAnimatable: Animatable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ComposeView(requireContext()).apply {
            setContent {
                AppCompatTheme {
                    // Scanning is shown until the state flow emits its first value.
                    val uiState by nearbyAccessPointViewModel.state.collectAsState(NearbyAccessPointViewModel.State.Scanning)

                    NearbyScreen(
                        uiState,
                        { nearbyAccessPointViewModel.onAccessPointViewClicked(it) },
                        {
                            scanningAnimatable = it
                            // The check keeps the animation from starting while the fragment is
                            // stopped; if the fragment has not started yet, onStart starts it
                            // later.
                            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                                it.animate(!animationRepository.removeAnimations())
                            }
                        },
                        { setResult("tabChangeRequest", DoorTabs.Favorites) }
                    )
                }
            }
        }

    override fun onStart() {
        super.onStart()
        // The flag is false when the repository asks for animations to be removed, the same value
        // the compose callback uses.
        scanningAnimatable?.animate(!animationRepository.removeAnimations())
    }

    override fun onStop() {
        super.onStop()
        // Leaving the started state turns the animation off.
        scanningAnimatable?.animate(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The subscription is tied to viewLifecycleOwner, so it ends with the view. Each event
        // goes through consume, and a Navigate action is handed to the nav controller with its
        // directions.
        nearbyAccessPointViewModel.action.observe(viewLifecycleOwner) { event ->
            event.consume {
                when (it) {
                    is Navigate -> findNavController().navigate(it.navDirections)
                }
            }
        }
    }
}
