/*
 * Holds integer view IDs. The binding classes pass them to ViewBindings.findChildViewById and,
 * when a lookup returns null, to getResourceName so the exception names the missing view.
 */
package com.dalronor.locker;

public final class R$id {
  public static final int bluetoothError = 2131296373;

  public static final int bookAgain = 2131296374;

  public static final int giveMeALocker = 2131296509;

  public static final int guideCenterHorizontal = 2131296516;

  public static final int guideCenterVertical = 2131296517;

  public static final int guidelineHorizontal = 2131296519;

  /**
   * FragLockerBookingDeletedBinding looks this ID up and stores the view in its leftGuideline
   * field; right_guideline maps to rightGuideline the same way.
   */
  public static final int left_guideline = 2131296572;

  public static final int locker = 2131296590;

  /**
   * Both FragLockerBookedBinding and FragLockerBookingDeletedBinding require a view with this ID,
   * so both bindings throw if a layout drops it.
   */
  public static final int lockerBadge = 2131296591;

  /**
   * FragLockerCreateBookingBinding requires this ID and its _1 and _2 siblings. The snake_case
   * locker_create_booking_image_0 to _2 below are separate constants that this binding never looks
   * up.
   */
  public static final int lockerCreateBookingImage_0 = 2131296594;

  public static final int lockerCreateBookingImage_1 = 2131296595;

  public static final int lockerCreateBookingImage_2 = 2131296596;

  public static final int lockerLabel = 2131296601;

  public static final int lockerName = 2131296602;

  public static final int locker_available = 2131296604;

  public static final int locker_create_booking_image_0 = 2131296605;

  public static final int locker_create_booking_image_1 = 2131296606;

  public static final int locker_create_booking_image_2 = 2131296607;

  public static final int locker_error_button = 2131296609;

  public static final int locker_error_image = 2131296610;

  public static final int locker_error_text = 2131296612;

  public static final int locker_image_back = 2131296613;

  public static final int locker_image_front = 2131296614;

  public static final int locker_unavailable_text = 2131296618;

  /**
   * This is the only child FragLockerContainerBinding looks up; the binding takes its root
   * directly, without an ID.
   */
  public static final int loginError = 2131296619;

  public static final int no_locker_available = 2131296701;

  public static final int notTheRightLocker = 2131296707;

  public static final int openAndEndButton = 2131296714;

  public static final int openAndKeepButton = 2131296715;

  public static final int recycler = 2131296752;

  public static final int right_guideline = 2131296759;

  public static final int text = 2131296861;

  public static final int text1 = 2131296862;

  public static final int text2 = 2131296863;

  public static final int toLockerCreateBookingFragment = 2131296886;

  public static final int toLockerError = 2131296887;

  public static final int toLockerGroupSelectionFragment = 2131296889;

  public static final int toLockerOpeningFragment = 2131296890;

  public static final int to_lockerCreateBookingFragment = 2131296901;

  public static final int to_lockerEndedFragment = 2131296902;

  public static final int to_lockerEndingFragment = 2131296903;

  public static final int to_lockerGroupSelectionFragment = 2131296904;

  public static final int to_lockerOpeningFragment = 2131296905;

  public static final int to_noLockerAvailableFragment = 2131296906;

  public static final int try_other_lockers_button = 2131296923;

  public static final int unitName = 2131296926;

  public static final int viewholder_locker_group_selection_name = 2131296955;
}
