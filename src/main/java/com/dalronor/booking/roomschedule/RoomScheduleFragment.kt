/*
 * Shows one room's schedule for the date in its arguments. RoomScheduleFragmentArgs supplies the
 * date, unit id and unit name, and Koin builds the view model with the date and unit id. Observers
 * push slots into the adapter, switch the progress bar, set the badge drawable, show the door icon
 * only when a nearby unit is known, and toast errors. A tapped slot goes straight to
 * viewModel.book.
 */
package com.dalronor.booking.roomschedule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalronor.booking.databinding.FragRoomScheduleBinding
import com.dalronor.booking.mybookings.DisplayTime
import com.dalronor.doors.DoorsNavigationGraphDirections
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.threeten.bp.ZoneId

/**
 * A room's schedule for the chosen day (frag_room_schedule): the room's name, its state now, the
 * door icon that opens the room's door when it is nearby, and the day's hours to book.
 */
class RoomScheduleFragment : Fragment() {

    /**
     * lazy, so the bundle is read on first use, after the fragment has its arguments.
     * requireArguments throws if none were set.
     */
    private val args by lazy { RoomScheduleFragmentArgs.fromBundle(requireArguments()) }
    /**
     * The parameters follow the order of RoomScheduleViewModel's first two constructor parameters:
     * the date, then the unit id.
     */
    private val viewModel: RoomScheduleViewModel by viewModel { parametersOf(args.startDate, args.unitId) }
    private val displayTime: DisplayTime by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragRoomScheduleBinding.inflate(inflater, container, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = FragRoomScheduleBinding.bind(view)
        binding.unitName.text = args.unitName
        binding.toolbar.setNavigationOnClickListener { findNavController().navigateUp() }
        // The header text comes from the local midnight of startDate, so DisplayTime.day names it
        // today, tomorrow or a date.
        val day = displayTime.day(args.startDate.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli())
        val adapter = RoomScheduleAdapter(day, viewModel::book)
        binding.recycler.layoutManager = LinearLayoutManager(requireContext())
        binding.recycler.adapter = adapter

        viewModel.slots.observe(viewLifecycleOwner) { adapter.slots = it }
        viewModel.loading.observe(viewLifecycleOwner) { binding.progress.visibility = if (it) View.VISIBLE else View.GONE }
        viewModel.badge.observe(viewLifecycleOwner) { binding.badgeStatus.setImageResource(it) }
        viewModel.nearbyUnit.observe(viewLifecycleOwner) { unit ->
            binding.gateway.visibility = if (unit != null) View.VISIBLE else View.GONE
            // The listener is set again on each emission. When unit is null, the icon is hidden
            // and a click does nothing.
            binding.gateway.setOnClickListener {
                unit?.let {
                    // into the doors' graph, then its own action to the open screen
                    findNavController().navigate(RoomScheduleFragmentDirections.toOpenDoorFragment(it, args.unitId))
                    findNavController().navigate(DoorsNavigationGraphDirections.toOpenDoorFragment(it, args.unitId))
                }
            }
        }
        viewModel.error.observe(viewLifecycleOwner) { event ->
            event.consume { Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show() }
        }
    }
}
