/*
 * Integer identifiers for layouts covering the room schedule, room selection, my bookings, a
 * spinner dropdown item and two list row types.
 */
package com.dalronor.booking;

public final class R$layout {
	public static final int frag_room_schedule = 0x7f0c0048;

	public static final int frag_room_schedule_day_division = 0x7f0c0049;

	/**
	 * The schedule screen, its day divider and its item rows are three separate layouts with their
	 * own ids.
	 */
	public static final int frag_room_schedule_item = 0x7f0c004a;

	public static final int frag_room_selection = 0x7f0c004b;

	public static final int my_bookings = 0x7f0c008f;

	public static final int support_simple_spinner_dropdown_item = 0x7f0c009a;

	public static final int viewholder_bookable_unit = 0x7f0c00aa;

	public static final int viewholder_paged_booking = 0x7f0c00b4;
}
