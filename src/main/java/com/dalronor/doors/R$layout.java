/*
 * Layout resource ids. The binding classes inflate frag_favorite_list, frag_nearby_container,
 * frag_nearby_unit, fragment_open_door and item_favorite_header.
 */
package com.dalronor.doors;

public final class R$layout {
    public static final int frag_favorite_list = 2131492919;
    public static final int frag_nearby_container = 2131492933;
    public static final int frag_nearby_unit = 2131492934;
    public static final int fragment_open_door = 2131492946;
    public static final int item_favorite_header = 2131492955;
    public static final int item_favorite_unit = 2131492956;
}
