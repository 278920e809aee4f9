/*
 * Holds a single identifier for the room selection menu.
 */
package com.dalronor.booking;

public final class R$menu {
	public static final int menu_room_selection = 0x7f0d0002;
}
