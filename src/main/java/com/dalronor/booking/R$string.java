/*
 * Integer identifiers for user-facing text: error messages, room availability labels, schedule day
 * labels and a back-button content description.
 */
package com.dalronor.booking;

public final class R$string {
	public static final int content_description_back_button = 0x7f12005f;

	/**
	 * Error strings use create_, error_message_, load_ and receive_ prefixes, so search for them
	 * by meaning rather than by a shared prefix.
	 */
	public static final int create_booking_error = 0x7f120067;

	public static final int error_message_failed_to_delete_booking = 0x7f120075;

	public static final int label_booking_all_locations = 0x7f12009a;

	public static final int label_door_opening_failed = 0x7f1200a9;

	public static final int label_my_bookings = 0x7f1200e2;

	public static final int label_now = 0x7f1200eb;

	/**
	 * Four availability labels cover free, free after, free until and unavailable.
	 */
	public static final int label_room_availability_free = 0x7f1200ff;

	public static final int label_room_availability_free_after = 0x7f120100;

	public static final int label_room_availability_free_until = 0x7f120101;

	public static final int label_room_availability_unavailable = 0x7f120102;

	/**
	 * Only today and tomorrow have their own schedule day labels.
	 */
	public static final int label_schedule_today = 0x7f120104;

	public static final int label_schedule_tomorrow = 0x7f120105;

	public static final int load_bookable_units_error = 0x7f120126;

	public static final int load_booking_error = 0x7f120127;

	public static final int receive_schedules_error = 0x7f12018a;
}
