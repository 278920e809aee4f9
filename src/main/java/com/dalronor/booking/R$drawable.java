/*
 * Integer identifiers for drawables: booking status badges, a gateway image, finish and trash
 * icons, a booked pattern, and the pieces of the schedule's add-booking marker.
 */
package com.dalronor.booking;

public final class R$drawable {
	/**
	 * Three badge ids cover booked, booked by me, and free.
	 */
	public static final int badge_booked = 0x7f080070;

	public static final int badge_booked_by_me = 0x7f080071;

	public static final int badge_free = 0x7f080072;

	public static final int booked_pattern = 0x7f080073;

	public static final int gateway = 0x7f0800a4;

	public static final int icon_finish = 0x7f0800e7;

	public static final int icon_trash = 0x7f0800e8;

	/**
	 * The add marker's top, bottom and dash line each have an _error counterpart with its own id,
	 * while the add button has none.
	 */
	public static final int room_schedule_add_bottom = 0x7f080122;

	public static final int room_schedule_add_bottom_error = 0x7f080123;

	public static final int room_schedule_add_button = 0x7f080124;

	public static final int room_schedule_add_dash_line = 0x7f080125;

	public static final int room_schedule_add_dash_line_error = 0x7f080126;

	public static final int room_schedule_add_top = 0x7f080127;

	public static final int room_schedule_add_top_error = 0x7f080128;

	public static final int room_schedule_booking = 0x7f080129;
}
