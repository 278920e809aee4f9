/*
 * Integer identifiers for four named colours, used to refer to each colour by id rather than by
 * value.
 */
package com.dalronor.booking;

public final class R$color {
	public static final int error = 0x7f060074;

	public static final int primary = 0x7f0600dc;

	public static final int surface = 0x7f0600f2;

	public static final int warning = 0x7f0600fe;
}
