/*
 * Shows the favourites list by wiring the adapter's taps to the view model, feeding the adapter
 * its items, toggling the no-permission view from noDoors and navigating on navigation events. The
 * binding is held only while the view exists.
 */
package com.dalronor.doors.favorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalronor.core.view.setVisibility
import com.dalronor.doors.R
import com.dalronor.doors.databinding.FragFavoriteListBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The doors tab's favourites (unit based): the favourite doors, then the others, each with its
 * star; a nearby door opens when it is tapped.
 */
class FavoriteListFragment : Fragment() {

    private val viewModel: FavoriteListViewModel by viewModel()
    private var binding: FragFavoriteListBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Titles are read from resources and given to the view model before the items are
        // observed.
        viewModel.favoritesTitle = getString(R.string.section_label_favorites)
        viewModel.othersTitle = getString(R.string.section_label_others)
        val adapter = FavoriteListAdapter().apply {
            setOnItemClick(viewModel::onItemClick)
            setOnFavoritesClick(viewModel::onFavoriteClick)
        }
        return FragFavoriteListBinding.inflate(inflater, container, false).also { binding = it }.run {
            recycler.layoutManager = LinearLayoutManager(requireContext())
            recycler.adapter = adapter
            // Observers tied to viewLifecycleOwner end with the view, so a recreated view
            // registers fresh ones without duplicates.
            viewModel.items.observe(viewLifecycleOwner) { adapter.submitList(it) }
            viewModel.noDoors.observe(viewLifecycleOwner) { noPermission.setVisibility(it) }
            viewModel.navigation.observe(viewLifecycleOwner) { event ->
                event.consume { findNavController().navigate(it) }
            }
            root
        }
    }

    override fun onDestroyView() {
        // The adapter is detached before the view goes away, so the recycler drops its reference
        // to it.
        binding?.recycler?.adapter = null
        super.onDestroyView()
        binding = null
    }
}
