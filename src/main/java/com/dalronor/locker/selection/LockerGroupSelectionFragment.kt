/*
 * Shows available locker groups in a grid and hands the tapped group back to the previous screen.
 * The view model supplies the list and a Bluetooth error flag as LiveData, both observed against
 * the view lifecycle. A tap stores a result under a fixed key and then pops the navigation stack.
 */
package com.dalronor.locker.selection

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.dalronor.core.view.SpanCountHelper
import com.dalronor.core.view.ViewModelResultFragment
import com.dalronor.core.view.setResult
import com.dalronor.core.view.setVisibility
import com.dalronor.libs.time.Time
import com.dalronor.locker.R
import com.dalronor.locker.databinding.FragLockerGroupSelectionBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class LockerGroupSelectionFragment : Fragment(), ViewModelResultFragment {

    private val viewModel: LockerGroupSelectionViewModel by viewModel()
    /**
     * Computed once, on first use in onCreateView, from the maximum item width dimension and the
     * other fixed arguments.
     */
    private val spanCount: Int
            by lazy {
                SpanCountHelper.getSpanCount(
                    resources,
                    R.dimen.space_item_max_width,
                    0.95f,
                    2
                )
            }
    private var binding: FragLockerGroupSelectionBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is also kept in a field so that onDestroyView can release it.
        val binding = FragLockerGroupSelectionBinding.inflate(inflater).also { this.binding = it }

        // Each tap bundles the chosen group with Time.elapsed() at that moment into a
        // LockerSelectionResult.
        val spaceSelectedAdapter =
            LockerGroupSelectionAdapter { lockerGroupSelection ->
                setResult(
                    "locker_user_selection",
                    LockerSelectionResult(
                        Time.elapsed(),
                        lockerGroupSelection,
                    ),
                )
                // Runs only after setResult, so the result is in place before this screen leaves.
                findNavController().navigateUp()
            }

        binding.recycler.layoutManager = GridLayoutManager(context, spanCount)
        binding.recycler.adapter = spaceSelectedAdapter

        // A null emission is shown as an empty grid rather than being skipped.
        viewModel.lockerGroupSelectionsLiveData.observe(viewLifecycleOwner) { result ->
            spaceSelectedAdapter.submitList(result ?: listOf())
        }

        // The Boolean flag drives the error view's visibility directly.
        viewModel.bluetoothError.observe(viewLifecycleOwner, binding.bluetoothError::setVisibility)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not hold the old view hierarchy after its view is
        // destroyed.
        binding = null
    }

    companion object

}
