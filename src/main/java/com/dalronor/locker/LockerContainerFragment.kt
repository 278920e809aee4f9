/*
 * Locker screen container that links each LockerContainerViewModel.State to a child fragment class
 * and gives ContainerFragment the view model's state LiveData. Retry requests from nested
 * fragments reach it through RetryCommand and are passed to viewModel.retry(). It also binds its
 * own layout and shows or hides the login error view from bluetoothError.
 */
package com.dalronor.locker

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import com.dalronor.core.view.setVisibility
import com.dalronor.locker.LockerContainerViewModel.State.*
import com.dalronor.locker.booked.LockerBookedFragment
import com.dalronor.locker.databinding.FragLockerContainerBinding
import com.dalronor.locker.error.LockerErrorFragment
import com.dalronor.locker.loading.LockerLoadingFragment
import com.dalronor.locker.nonenearby.LockerNoneNearbyFragment
import com.dalronor.locker.selection.LockerSelectionFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The companion map is passed to the superclass constructor, since no instance state exists yet at
 * that point.
 */
class LockerContainerFragment : ContainerFragment<LockerContainerViewModel.State>(map), RetryCommand {

    private val viewModel: LockerContainerViewModel by viewModel()

    /**
     * The superclass inflates this layout in place of frag_container, so it must also contain
     * container_content.
     */
    override val layoutId: Int = R.layout.frag_locker_container

    override fun executeRetry() {
        viewModel.retry()
    }

    override val source: LiveData<LockerContainerViewModel.State>
        get() = viewModel.state

    /**
     * Set only between onViewCreated and onDestroyView; clearing it stops the destroyed view from
     * being kept.
     */
    private var binding: FragLockerContainerBinding? = null

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val newValue = FragLockerContainerBinding.bind(view)
        binding = newValue

        // The observer uses the local binding rather than the nullable field, and
        // viewLifecycleOwner removes it when the view is destroyed.
        viewModel.bluetoothError.observe(viewLifecycleOwner) { showError ->
            newValue.loginError.setVisibility(showError)
        }
    }

    companion object {

        /**
         * A state with no entry here leaves the current child fragment in place.
         */
        private val map: Map<LockerContainerViewModel.State, Class<out Fragment>> = mapOf(
            SHOW_NONE_NEARBY to LockerNoneNearbyFragment::class.java,
            SHOW_SELECTION to LockerSelectionFragment::class.java,
            SHOW_CURRENT_BOOKED to LockerBookedFragment::class.java,
            SHOW_ERROR to LockerErrorFragment::class.java,
            SHOW_LOADING to LockerLoadingFragment::class.java
        )
    }
}
