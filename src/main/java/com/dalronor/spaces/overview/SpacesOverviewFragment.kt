/*
 * Lists the spaces and turns the view model's outputs into UI: each loaded list goes to the
 * adapter, each navigation event to the nav controller, and each error to a long toast. The view
 * model is also the adapter's click listener.
 */
package com.dalronor.spaces.overview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalronor.spaces.databinding.FragmentSpacesBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The spaces tab: the user's spaces. */
class SpacesOverviewFragment : Fragment() {

    private val viewModel: SpacesOverviewViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentSpacesBinding.inflate(inflater, container, false)
        val adapter = SpacesOverviewAdapter(viewModel)
        binding.fragmentSpacesRecyclerview.layoutManager = LinearLayoutManager(requireContext())
        binding.fragmentSpacesRecyclerview.adapter = adapter
        // These observers follow the view's lifecycle, so a recreated view subscribes anew and
        // gets the last values; the events are shown once, so a navigation or toast is not
        // repeated then.
        viewModel.spaces.observe(viewLifecycleOwner) { adapter.submitList(it) }
        viewModel.navigate.observe(viewLifecycleOwner) { event -> event.consume { findNavController().navigate(it) } }
        viewModel.error.observe(viewLifecycleOwner) { event ->
            event.consume { Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show() }
        }
        return binding.root
    }
}
