/*
 * Integer identifiers for dimension values used by the schedule drawing, the calendar popup, the
 * collapsing header and the blocking progress indicator.
 */
package com.dalronor.booking;

public final class R$dimen {
	public static final int blocking_progress_elevation = 0x7f070053;

	public static final int calendar_popup_margin = 0x7f07005a;

	public static final int collapsing_header_height = 0x7f07005f;

	/**
	 * Diameter and solid width have separate ids, so each size is looked up independently of the
	 * other.
	 */
	public static final int schedule_drawable_diameter = 0x7f0701a8;

	public static final int schedule_drawable_solid_width = 0x7f0701a9;

	public static final int schedule_my_bookings_text_pad = 0x7f0701ab;

	public static final int schedule_my_bookings_text_size = 0x7f0701ac;

	public static final int schedule_selection_radius = 0x7f0701ad;
}
