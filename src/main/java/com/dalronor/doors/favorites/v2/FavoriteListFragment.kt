package com.dalronor.doors.favorites.v2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.accompanist.appcompattheme.AppCompatTheme
import com.dalronor.core.message.MessagePresenter
import com.dalronor.doors.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class FavoriteListFragment : Fragment() {

    private val viewModel by viewModel<FavoriteListViewModel>()
    private val messagePresenter: MessagePresenter by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                AppCompatTheme {
                    // The list renders empty until the flow emits, because collectAsState starts
                    // from listOf().
                    FavoriteList(
                        items = viewModel.favoriteViewsFlow.collectAsState(listOf()).value,
                        onItemSelected = viewModel::onAccessPointClicked,
                        onFavoriteClicked = viewModel::toggleFavorite,
                    )
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observing with viewLifecycleOwner drops these observers when the view is destroyed,
        // while the view model lives on.
        viewModel.navigation.observe(viewLifecycleOwner) { event ->
            event.consume { findNavController().navigate(it) }
        }

        viewModel.error.observe(viewLifecycleOwner) { event ->
            event.consume {
                // Error is sealed and this when is used as a value, so a new Error case will not
                // compile until it is given a string here.
                @StringRes
                val labelRes = when (it) {
                    FavoriteListViewModel.Error.AccessPointNotNearby -> R.string.error_door_not_nearby
                    FavoriteListViewModel.Error.AccessPointNotAvailable -> R.string.label_locker_error
                }
                messagePresenter.show(labelRes, view.rootView, MessagePresenter.Duration.Short)
            }
        }
    }
}
