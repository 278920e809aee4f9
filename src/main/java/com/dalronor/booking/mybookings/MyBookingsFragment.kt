/*
 * Wires the my bookings screen to MyBookingsViewModel. The paged adapter takes every bookings
 * emission, pull to refresh calls refresh(), and a left or right swipe passes the row's booking to
 * onSwiped. Each submitted list also shows or hides the empty text and calls onBookingsShown,
 * which stops the refresh spinner. While a row is swiped, a coloured strip and an icon are painted
 * behind it, chosen by whether the booking has started. Errors arrive as events and are shown as
 * toasts.
 */
package com.dalronor.booking.mybookings

import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalronor.booking.R
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * My bookings (my_bookings): the paged list, pull to refresh, a swipe that ends a started booking
 * (finish icon) or removes one still ahead (trash icon), and a button to a new booking.
 */
class MyBookingsFragment : Fragment() {

    private val viewModel: MyBookingsViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.my_bookings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = MyBookingsAdapter()
        // requireViewById throws at once when an id is missing from my_bookings, so a layout
        // change fails here rather than later on a null view.
        val recycler = ViewCompat.requireViewById<RecyclerView>(view, R.id.recyclerview)
        val swipeRefresh = ViewCompat.requireViewById<SwipeRefreshLayout>(view, R.id.swiperefresh)
        val emptyText = ViewCompat.requireViewById<TextView>(view, R.id.emptyText)
        recycler.layoutManager = LinearLayoutManager(requireContext())
        recycler.adapter = adapter
        ItemTouchHelper(SwipeCallback(adapter)).attachToRecyclerView(recycler)

        swipeRefresh.setOnRefreshListener { viewModel.refresh() }
        ViewCompat.requireViewById<View>(view, R.id.new_booking).setOnClickListener {
            findNavController().navigate(R.id.to_roomSelectionFragment)
        }
        // onBookingsShown runs on every emission, so the spinner also stops when the list changes
        // for another reason, such as a swiped booking leaving the cache.
        viewModel.bookings.observe(viewLifecycleOwner) { bookings ->
            adapter.submitList(bookings)
            emptyText.visibility = if (bookings.isEmpty()) View.VISIBLE else View.GONE
            viewModel.onBookingsShown()
        }
        viewModel.refreshing.observe(viewLifecycleOwner) { swipeRefresh.isRefreshing = it }
        // The Int in the event is used as a string resource id for the toast.
        viewModel.error.observe(viewLifecycleOwner) { event ->
            event.consume { Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * Inner so it can reach requireContext() and viewModel. A drag direction of 0 means rows can
     * only be swiped, and onMove never reorders them. The icons are built here, in onViewCreated,
     * while the fragment is attached.
     */
    private inner class SwipeCallback(private val adapter: MyBookingsAdapter) :
        ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

        private val finishIcon = Icon.FinishIcon(requireContext())
        private val trashIcon = Icon.TrashIcon(requireContext())
        private val background = ColorDrawable()

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // A null item, which is a placeholder, sends nothing. After a success the booking
            // leaves the Room cache and its row goes with it. After a failure the view model
            // invalidates the data source so the row is drawn again.
            adapter.itemAt(viewHolder.bindingAdapterPosition)?.let(viewModel::onSwiped)
        }

        override fun onChildDraw(
            c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
            dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
        ) {
            // NO_POSITION is filtered out before itemAt, because a row that is being removed can
            // still be drawn.
            val item = viewHolder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let(adapter::itemAt)
            if (item != null && dX != 0f) {
                // hasStarted reads the clock at draw time. This is the same test that onSwiped
                // makes in the view model, so the icon matches the action the swipe will take.
                val icon = if (item.hasStarted()) finishIcon else trashIcon
                val row = viewHolder.itemView
                // For a row spanning 0 to 1000, dX = -200 paints the strip from 800 to 1000, and
                // dX = +200 paints it from 0 to 200.
                val left = if (dX > 0) row.left else row.right + dX.toInt()
                val right = if (dX > 0) row.left + dX.toInt() else row.right
                background.color = icon.getColor()
                background.setBounds(left, row.top, right, row.bottom)
                background.draw(c)
                val top = row.top + (row.height - icon.getIntrinsicHeight()) / 2
                // The icon sits half its width in from the edge being uncovered. With a width of
                // 48, a right swipe puts it at left + 24, and a left swipe puts it at right - 72,
                // which is also 24 in from the edge.
                val iconLeft = if (dX > 0) row.left + icon.getIntrinsicWidth() / 2 else row.right - icon.getIntrinsicWidth() * 3 / 2
                icon.getDrawable().setBounds(iconLeft, top, iconLeft + icon.getIntrinsicWidth(), top + icon.getIntrinsicHeight())
                icon.getDrawable().draw(c)
            }
            // super translates the row by dX. The strip painted above stays underneath the row and
            // shows only in the space the row has left.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }
}
