/*
 * Gives typed access to the views of an alarm list item laid out in a ConstraintLayout: title,
 * status, icon, countdown and header texts, postpone and re-enable buttons, a divider, spacer
 * views and constraint helpers. Only bind is provided, so the caller supplies a view that is
 * already inflated. bind looks each child up by id in a fixed order and throws naming the first
 * one not found. Every field is final and set once by the private constructor.
 */
package com.dalronor.smartworkspace.app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import at.kimba.smartspaces.R;

import com.dalronor.core.view.DividerView;

import androidx.viewbinding.ViewBindings;

public final class AlarmItemViewholderBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView alarmDetailCountdownTextview;

  @NonNull
  public final TextView alarmDetailHeaderTextview;

  /**
   * This is held as a plain View, so any view type with this id is accepted.
   */
  @NonNull
  public final View alarmDetailLowerSpace;

  @NonNull
  public final Button alarmDetailPostponeButton;

  @NonNull
  public final Button alarmDetailReenableButton;

  /**
   * A Barrier is a ConstraintLayout helper. It is found and held like any other child of the
   * layout.
   */
  @NonNull
  public final Barrier alarmItemBarrier;

  @NonNull
  public final DividerView alarmItemDivider;

  @NonNull
  public final ImageView alarmItemIconImageview;

  /**
   * A Group applies its visibility to the views it references, so one call on this field shows or
   * hides all of them together.
   */
  @NonNull
  public final Group alarmItemLowerGroup;

  @NonNull
  public final TextView alarmItemStatusTextview;

  @NonNull
  public final TextView alarmItemTitleTextview;

  /**
   * Like alarmDetailLowerSpace, this is typed as a plain View and its lookup has no cast.
   */
  @NonNull
  public final View alarmItemUpperView;

  private AlarmItemViewholderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView alarmDetailCountdownTextview,
      @NonNull TextView alarmDetailHeaderTextview, @NonNull View alarmDetailLowerSpace,
      @NonNull Button alarmDetailPostponeButton, @NonNull Button alarmDetailReenableButton,
      @NonNull Barrier alarmItemBarrier, @NonNull DividerView alarmItemDivider,
      @NonNull ImageView alarmItemIconImageview, @NonNull Group alarmItemLowerGroup,
      @NonNull TextView alarmItemStatusTextview, @NonNull TextView alarmItemTitleTextview,
      @NonNull View alarmItemUpperView) {
    this.rootView = rootView;
    this.alarmDetailCountdownTextview = alarmDetailCountdownTextview;
    this.alarmDetailHeaderTextview = alarmDetailHeaderTextview;
    this.alarmDetailLowerSpace = alarmDetailLowerSpace;
    this.alarmDetailPostponeButton = alarmDetailPostponeButton;
    this.alarmDetailReenableButton = alarmDetailReenableButton;
    this.alarmItemBarrier = alarmItemBarrier;
    this.alarmItemDivider = alarmItemDivider;
    this.alarmItemIconImageview = alarmItemIconImageview;
    this.alarmItemLowerGroup = alarmItemLowerGroup;
    this.alarmItemStatusTextview = alarmItemStatusTextview;
    this.alarmItemTitleTextview = alarmItemTitleTextview;
    this.alarmItemUpperView = alarmItemUpperView;
  }

  /**
   * The root cast happens only at the end, so a root that is not a ConstraintLayout passes every
   * lookup and then throws ClassCastException.
   */
  @NonNull
  public static AlarmItemViewholderBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // id is set before each lookup, so a break leaves the id of the first missing view. Views are
    // checked in the order shown, and later ones are not checked after a miss.
    missingId: {
      id = R.id.alarm_detail_countdown_textview;
      TextView alarmDetailCountdownTextview = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (alarmDetailCountdownTextview == null) {
        break missingId;
      }

      id = R.id.alarm_detail_header_textview;
      TextView alarmDetailHeaderTextview = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (alarmDetailHeaderTextview == null) {
        break missingId;
      }

      id = R.id.alarm_detail_lower_space;
      // There is no cast here, so only a missing view can fail this step.
      View alarmDetailLowerSpace = ViewBindings.findChildViewById(rootView, id);
      if (alarmDetailLowerSpace == null) {
        break missingId;
      }

      id = R.id.alarm_detail_postpone_button;
      Button alarmDetailPostponeButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (alarmDetailPostponeButton == null) {
        break missingId;
      }

      id = R.id.alarm_detail_reenable_button;
      Button alarmDetailReenableButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (alarmDetailReenableButton == null) {
        break missingId;
      }

      id = R.id.alarm_item_barrier;
      Barrier alarmItemBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (alarmItemBarrier == null) {
        break missingId;
      }

      id = R.id.alarm_item_divider;
      // The cast assumes the layout declares a DividerView. A different view type with this id
      // throws ClassCastException rather than the missing-view error.
      DividerView alarmItemDivider = (DividerView) ViewBindings.findChildViewById(rootView, id);
      if (alarmItemDivider == null) {
        break missingId;
      }

      id = R.id.alarm_item_icon_imageview;
      ImageView alarmItemIconImageview = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (alarmItemIconImageview == null) {
        break missingId;
      }

      id = R.id.alarm_item_lower_group;
      Group alarmItemLowerGroup = (Group) ViewBindings.findChildViewById(rootView, id);
      if (alarmItemLowerGroup == null) {
        break missingId;
      }

      id = R.id.alarm_item_status_textview;
      TextView alarmItemStatusTextview = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (alarmItemStatusTextview == null) {
        break missingId;
      }

      id = R.id.alarm_item_title_textview;
      TextView alarmItemTitleTextview = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (alarmItemTitleTextview == null) {
        break missingId;
      }

      id = R.id.alarm_item_upper_view;
      View alarmItemUpperView = ViewBindings.findChildViewById(rootView, id);
      if (alarmItemUpperView == null) {
        break missingId;
      }

      // This is reached only when all twelve lookups succeed. Every field then holds a view found
      // under the bound root.
      return new AlarmItemViewholderBinding((ConstraintLayout) rootView,
          alarmDetailCountdownTextview, alarmDetailHeaderTextview, alarmDetailLowerSpace,
          alarmDetailPostponeButton, alarmDetailReenableButton, alarmItemBarrier, alarmItemDivider,
          alarmItemIconImageview, alarmItemLowerGroup, alarmItemStatusTextview,
          alarmItemTitleTextview, alarmItemUpperView);
    }
    // The id is turned into its full resource name so the exception says which required view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
