/*
 * Holds the integer resource ID of one boolean resource used by the locker package.
 */
package com.dalronor.locker;

public final class R$bool {
  public static final int locker_open_right_to_left = 2131034117;
}
