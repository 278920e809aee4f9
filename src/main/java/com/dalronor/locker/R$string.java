/*
 * Holds the integer resource IDs of three string resources for the locker package.
 */
package com.dalronor.locker;

public final class R$string {
  public static final int label_locker_opening_success = 2131886291;

  public static final int label_locker_selecting = 2131886292;

  public static final int label_locker_selecting_same_locker = 2131886293;
}
