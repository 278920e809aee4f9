/*
 * Integer identifiers for view elements and for three to_-prefixed navigation targets.
 */
package com.dalronor.booking;

public final class R$id {
	public static final int badge = 0x7f09006b;

	public static final int badge_status = 0x7f09006c;

	public static final int emptyText = 0x7f0900de;

	/**
	 * An id named gateway also exists among the drawable ids with a different value, so the two
	 * are not interchangeable.
	 */
	public static final int gateway = 0x7f0900fa;

	public static final int header_frame = 0x7f090109;

	public static final int icon = 0x7f090111;

	public static final int lineHour = 0x7f090146;

	public static final int meetingTime = 0x7f090186;

	public static final int menu_item_calendar = 0x7f090187;

	public static final int new_booking = 0x7f0901b7;

	public static final int progress = 0x7f0901e5;

	/**
	 * recycler and recyclerview are distinct ids with different values, so the one looked up must
	 * match the one the layout uses.
	 */
	public static final int recycler = 0x7f0901f0;

	public static final int recyclerview = 0x7f0901f1;

	public static final int roomName = 0x7f0901fa;

	public static final int scheduleHint = 0x7f090205;

	public static final int spinner = 0x7f090232;

	public static final int swiperefresh = 0x7f090248;

	public static final int text = 0x7f09025d;

	public static final int to_openDoorFragment = 0x7f09028b;

	public static final int to_roomScheduleFragment = 0x7f09028c;

	public static final int to_roomSelectionFragment = 0x7f09028d;

	public static final int toolbar = 0x7f09028f;

	public static final int unit_name = 0x7f09029f;
}
