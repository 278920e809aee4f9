/*
 * Builds the nearby door views in onCreateView and ties each one to a LiveData of
 * NearbyUnitViewModel: the shown unit, the visibility of every element, navigation, tab change
 * requests and the SDK-not-ready toast. Taps on the target and on the hint go back to the view
 * model. The tab request is stored in the activity-wide result holder under tabChangeRequest, and
 * onResume resets the view model's timer.
 */
package com.dalronor.doors.nearby

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dalronor.core.animation.AnimationRepository
import com.dalronor.core.view.ViewModelResultFragment
import com.dalronor.core.view.animate
import com.dalronor.core.view.setResult
import com.dalronor.core.view.setVisibility
import com.dalronor.doors.DoorTabs
import com.dalronor.doors.R
import com.dalronor.doors.databinding.FragNearbyUnitBinding
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The doors tab's nearby page (unit based): the closest nearby door, which opens when tapped,
 * scanning waves while doors are known, "no doors" when none is near, and after 10 s the hint that
 * leads to the favourites.
 */
class NearbyUnitFragment : Fragment(), ViewModelResultFragment {

    private val viewModel: NearbyUnitViewModel by viewModel()
    private val animationRepository: AnimationRepository by inject()
    /**
     * Held only from onCreateView to onDestroyView, so the view tree is not kept after the view is
     * destroyed.
     */
    private var binding: FragNearbyUnitBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragNearbyUnitBinding.inflate(inflater, container, false).also { binding = it }.run {
            // iotUnitState is read once here, not observed.
            target.setState(viewModel.iotUnitState)
            target.setOnClickListener { viewModel.onTargetClick() }
            notTheDeviceYouAreLookingForText.setOnClickListener { viewModel.onNotTheDeviceYouAreLookingForTextClick() }

            viewModel.nearbyIotUnitLiveData.observe(viewLifecycleOwner) { iotUnit ->
                target.setIotUnit(iotUnit)
                // A null unit clears the image and the name.
                unitName.text = iotUnit?.displayName
            }
            viewModel.targetVisibilityLiveData.observe(viewLifecycleOwner) { target.setVisibility(it) }
            viewModel.unitNameLabelVisibility.observe(viewLifecycleOwner) { unitName.setVisibility(it) }
            viewModel.noDoorsTextVisibilityLiveData.observe(viewLifecycleOwner) { textNoDoors.setVisibility(it) }
            viewModel.emptyViewNoPermissionsVisibilityLiveData.observe(viewLifecycleOwner) { emptyText.setVisibility(it) }
            viewModel.notTheDeviceYouAreLookingForTextVisibilityLiveData.observe(viewLifecycleOwner) {
                notTheDeviceYouAreLookingForText.setVisibility(it)
            }
            viewModel.scanningWavesVisibilityLiveData.observe(viewLifecycleOwner) { isVisible ->
                waves.setVisibility(isVisible)
                // The waves animate only while visible and while the animation repository does not
                // ask for animations to be removed.
                waves.animate(isVisible && !animationRepository.removeAnimations())
            }
            viewModel.navigation.observe(viewLifecycleOwner) { event ->
                event.consume { findNavController().navigate(it) }
            }
            viewModel.changeToFavoriteTab.observe(viewLifecycleOwner) { event ->
                event.consume { setResult("tabChangeRequest", DoorTabs.Favorites) }
            }
            viewModel.sdkNotReady.observe(viewLifecycleOwner) { event ->
                event.consume { Toast.makeText(requireContext(), R.string.sdk_not_ready, Toast.LENGTH_SHORT).show() }
            }
            // The root of the new binding is the view this method returns.
            root
        }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the page starts the timer over.
        viewModel.resetTimer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
