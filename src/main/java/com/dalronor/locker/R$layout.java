/*
 * Holds integer layout resource IDs. Each binding's inflate overload that takes a parent passes
 * one of them to LayoutInflater.inflate; for example, FragLockerErrorBinding inflates
 * frag_locker_error and then binds its children.
 */
package com.dalronor.locker;

public final class R$layout {
  public static final int frag_locker_booked = 2131492921;

  public static final int frag_locker_booking_deleted = 2131492922;

  /**
   * FragLockerContainerBinding has no inflate method, so its layout has to be inflated elsewhere
   * before bind is called.
   */
  public static final int frag_locker_container = 2131492923;

  public static final int frag_locker_create_booking = 2131492924;

  public static final int frag_locker_delete_booking = 2131492925;

  public static final int frag_locker_error = 2131492926;

  public static final int frag_locker_group_selection = 2131492927;

  public static final int frag_locker_loading = 2131492928;

  public static final int frag_locker_none_nearby = 2131492929;

  public static final int frag_locker_opening = 2131492930;

  public static final int frag_locker_selection = 2131492931;

  public static final int frag_no_locker_available = 2131492935;

  public static final int viewholder_locker_group_selection = 2131493041;
}
