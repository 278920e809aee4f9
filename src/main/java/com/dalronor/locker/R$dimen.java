/*
 * Holds the integer resource IDs of two dimension resources for the locker package.
 */
package com.dalronor.locker;

public final class R$dimen {
  public static final int bottom_navigation_height = 2131165269;

  public static final int space_item_max_width = 2131165618;
}
