/*
 * Shows a proposed locker and routes the user onward. The view model is built with a result read
 * under the "locker_user_selection" key and supplies the unit name and which panel to show. The
 * accept button opens booking creation with the view model's current selection. The other two
 * buttons both open locker group selection.
 */
package com.dalronor.locker.selection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.dalronor.core.view.ViewModelResultFragment
import com.dalronor.core.view.lazyResult
import com.dalronor.locker.LockerContainerFragmentDirections
import com.dalronor.locker.R
import com.dalronor.locker.databinding.FragLockerSelectionBinding
import com.dalronor.locker.selection.LockerSelectionViewModel.Visibility
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class LockerSelectionFragment : Fragment(), ViewModelResultFragment {

    /**
     * Declared before the view model because the view model's parameter block reads it when the
     * view model is first created.
     */
    private val userSelectionResult by lazyResult<LockerSelectionResult>("locker_user_selection")

    private val viewModel: LockerSelectionViewModel by viewModel {
        parametersOf(userSelectionResult)
    }

    /**
     * Held only while the view exists and cleared in onDestroyView, so the fragment keeps no
     * reference to destroyed views.
     */
    private var binding: FragLockerSelectionBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // The local binding is what every listener and observer below captures, so they never read
        // the nullable field.
        val binding = FragLockerSelectionBinding.inflate(inflater).also { this.binding = it }

        binding.lockerAvailable.giveMeALocker.setOnClickListener {
            val selection = viewModel.selection
            // If the view model has no selection yet, the tap does nothing.
            if (selection != null) {
                findNavController().navigate(LockerContainerFragmentDirections.toLockerCreateBookingFragment(selection, null))
            }
        }

        binding.lockerAvailable.notTheRightLocker.setOnClickListener {
            findNavController().navigate(R.id.toLockerGroupSelectionFragment)
        }
        binding.noLockerAvailable.tryOtherLockersButton.setOnClickListener {
            findNavController().navigate(R.id.toLockerGroupSelectionFragment)
        }

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so the
        // captured binding is not touched afterwards.
        viewModel.unitName.observe(viewLifecycleOwner) {
            binding.lockerAvailable.unitName.text = it
        }

        viewModel.visibility.observe(viewLifecycleOwner, visibilityObserver(binding))

        return binding.root
    }

    // Shows exactly one of the two panels, or hides both for any other state
    private fun visibilityObserver(binding: FragLockerSelectionBinding) = Observer<Visibility> {
        binding.lockerAvailable.root.isVisible = it != Visibility.ShowUnavailable && it is Visibility.ShowAvailable
        binding.noLockerAvailable.root.isVisible = it == Visibility.ShowUnavailable
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
