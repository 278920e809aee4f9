/*
 * Shows the device list of one space. The navigation arguments supply the id and name that build
 * the view model, and the view then only follows its LiveData. The title goes to the toolbar,
 * widget lists go to the adapter, directions go to the nav controller and error texts become long
 * toasts. Each observer is bound to the view's lifecycle, so a recreated view subscribes again.
 */
package com.dalronor.spaces.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalronor.spaces.R
import com.dalronor.spaces.databinding.FragmentSpacesDetailBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/** A space: its devices with their states and quick actions. */
class SpaceDetailFragment : Fragment() {

    /**
     * Lazy, so the bundle is read on first use rather than while the fragment is being
     * constructed.
     */
    private val args by lazy { SpaceDetailFragmentArgs.fromBundle(requireArguments()) }
    /**
     * A missing name reaches the view model as an empty string, so the title starts empty.
     */
    private val viewModel: SpaceDetailViewModel by viewModel { parametersOf(args.id, args.name.orEmpty()) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentSpacesDetailBinding.inflate(inflater, container, false)
        val adapter = SpaceDetailAdapter(viewModel)
        binding.recycler.layoutManager = LinearLayoutManager(requireContext())
        binding.recycler.adapter = adapter
        binding.toolbar.setNavigationIcon(R.drawable.ic_iot_back)
        binding.toolbar.setNavigationOnClickListener { findNavController().navigateUp() }
        viewModel.title.observe(viewLifecycleOwner) { binding.toolbar.title = it }
        viewModel.widgets.observe(viewLifecycleOwner) { adapter.submitList(it) }
        viewModel.navigate.observe(viewLifecycleOwner) { event -> event.consume { findNavController().navigate(it) } }
        viewModel.error.observe(viewLifecycleOwner) { event ->
            event.consume { Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show() }
        }
        return binding.root
    }
}
