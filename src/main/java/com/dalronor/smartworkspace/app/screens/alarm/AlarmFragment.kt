/*
 * Builds the alarm list with an AlarmAdapter and connects the view model's streams to it: widget
 * lists go to submit, clock ticks set the adapter's now, scroll events move the list and message
 * events are shown through the MessagePresenter. All observers follow the view's lifecycle, so
 * they stop when the view is destroyed while the view model lives on.
 */
package com.dalronor.smartworkspace.app.screens.alarm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalronor.core.message.MessagePresenter
import com.dalronor.smartworkspace.app.databinding.FragmentAlarmBinding
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * The meeting-end alarms: the alarm tab, and the screen a tapped alarm notification opens (with
 * the alarm's id as [ARG_SCROLL_TO_ITEM_ID]).
 */
class AlarmFragment : Fragment() {

    /**
     * Opened as a tab there is no argument, so the view model gets null and no item to scroll to.
     */
    private val viewModel: AlarmViewModel by viewModel { parametersOf(arguments?.getString(ARG_SCROLL_TO_ITEM_ID)) }
    private val messagePresenter: MessagePresenter by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentAlarmBinding.inflate(inflater, container, false)
        // A new adapter is made with each view, and the observers below refill it from the view
        // model's current values.
        val adapter = AlarmAdapter(viewModel)
        binding.recyclerview.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerview.adapter = adapter
        viewModel.widgets.observe(viewLifecycleOwner) { adapter.submit(it) }
        viewModel.clock.observe(viewLifecycleOwner) { adapter.now = it }
        viewModel.scrollToPosition.observe(viewLifecycleOwner) { event ->
            event.consume { binding.recyclerview.scrollToPosition(it) }
        }
        viewModel.message.observe(viewLifecycleOwner) { event ->
            event.consume { messagePresenter.show(it, binding.root, MessagePresenter.Duration.Short) }
        }
        return binding.root
    }

    companion object {
        const val ARG_SCROLL_TO_ITEM_ID = "scrollToItemId"
    }
}
