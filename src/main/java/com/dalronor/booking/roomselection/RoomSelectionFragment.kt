/*
 * Links the room selection views to RoomSelectionViewModel. The toolbar menu opens a date picker
 * or the bookings screen, and the spinner passes the picked location to selectLocation. LiveData
 * observers push locations, the date, rooms and error messages back into the views. A picked date
 * goes through selectDate, which reloads the rooms. A tapped room navigates to its schedule with
 * the current date, the room's unitId and its name.
 */
package com.dalronor.booking.roomselection

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalronor.booking.R
import com.dalronor.booking.databinding.FragRoomSelectionBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

/**
 * Room selection (frag_room_selection): the location spinner, the calendar and my bookings in the
 * toolbar's menu, and the rooms; a room leads to its schedule for the chosen date.
 */
class RoomSelectionFragment : Fragment(), RoomSelectionListener {

    /**
     * Resolved lazily through Koin and tied to this fragment, so the selection outlives the
     * recreation of its view.
     */
    private val viewModel: RoomSelectionViewModel by viewModel()

    /**
     * The binding is not kept: onViewCreated binds it again from this root.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragRoomSelectionBinding.inflate(inflater, container, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = FragRoomSelectionBinding.bind(view)
        val adapter = RoomSelectionAdapter(this)
        binding.recyclerview.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerview.adapter = adapter

        binding.toolbar.inflateMenu(R.menu.menu_room_selection)
        // Handled ids return true; any other id returns false so the toolbar can pass it on.
        binding.toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_item_calendar -> showCalendar()
                R.id.menu_item_my_bookings -> findNavController().navigate(R.id.to_myBookingsFragment)
                else -> return@setOnMenuItemClickListener false
            }
            true
        }

        // Each entry is shown through Location.toString, its name. The adapter starts empty and is
        // filled by the locations observer.
        val locations = ArrayAdapter<RoomSelectionViewModel.Location>(requireContext(), android.R.layout.simple_spinner_item)
        locations.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        binding.spinner.adapter = locations
        binding.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // When the spinner is first filled it reports position 0, the all-locations entry,
                // which equals the view model's current location, so no extra load starts.
                locations.getItem(position)?.let(viewModel::selectLocation)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }

        viewModel.locations.observe(viewLifecycleOwner) {
            // The whole list is replaced on each emission rather than merged.
            locations.clear()
            locations.addAll(it)
        }
        // LocalDate.toString gives the ISO year-month-day form.
        viewModel.date.observe(viewLifecycleOwner) { binding.toolbar.subtitle = it.toString() }
        viewModel.rooms.observe(viewLifecycleOwner) { adapter.submitList(it) }
        viewModel.error.observe(viewLifecycleOwner) { event ->
            event.consume { Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show() }
        }
    }

    private fun showCalendar() {
        val date = viewModel.date.value ?: LocalDate.now()
        // DatePickerDialog counts months from 0 and LocalDate from 1: March is 2 in the picker and
        // 3 in monthValue, hence the -1 here and the +1 in the callback.
        DatePickerDialog(requireContext(), { _, year, month, day ->
            viewModel.selectDate(LocalDate.of(year, month + 1, day))
        }, date.year, date.monthValue - 1, date.dayOfMonth).apply {
            val zone = ZoneId.systemDefault()
            // Both bounds are epoch millis at local midnight, from today to maxDate, the same
            // range selectDate accepts.
            datePicker.minDate = LocalDate.now().atStartOfDay(zone).toInstant().toEpochMilli()
            datePicker.maxDate = viewModel.maxDate.atStartOfDay(zone).toInstant().toEpochMilli()
        }.show()
    }

    override fun onRoomSelected(item: RoomSelectionItem.Unit) {
        // Falls back to today if the date has no value yet.
        val date = viewModel.date.value ?: LocalDate.now()
        findNavController().navigate(RoomSelectionFragmentDirections.toRoomScheduleFragment(date, item.unitId, item.name))
    }
}
