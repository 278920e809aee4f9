/*
 * Binds the frag_no_locker_available layout, made of three numbered ImageViews, a TextView and a
 * Button, and exposes the root ConstraintLayout under a second name. It can be inflated directly,
 * or bind alone can wrap a view already inside another layout, as FragLockerSelectionBinding does
 * for its no_locker_available child. Every path ends in bind, which fills all six fields or throws
 * before any instance exists.
 */
package com.dalronor.locker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalronor.locker.R;

import androidx.viewbinding.ViewBindings;

public final class FragNoLockerAvailableBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView lockerCreateBookingImage0;

  @NonNull
  public final ImageView lockerCreateBookingImage1;

  @NonNull
  public final ImageView lockerCreateBookingImage2;

  @NonNull
  public final ConstraintLayout lockerUnavailableRoot;

  @NonNull
  public final TextView lockerUnavailableText;

  @NonNull
  public final Button tryOtherLockersButton;

  private FragNoLockerAvailableBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView lockerCreateBookingImage0, @NonNull ImageView lockerCreateBookingImage1,
      @NonNull ImageView lockerCreateBookingImage2,
      @NonNull ConstraintLayout lockerUnavailableRoot, @NonNull TextView lockerUnavailableText,
      @NonNull Button tryOtherLockersButton) {
    this.rootView = rootView;
    this.lockerCreateBookingImage0 = lockerCreateBookingImage0;
    this.lockerCreateBookingImage1 = lockerCreateBookingImage1;
    this.lockerCreateBookingImage2 = lockerCreateBookingImage2;
    this.lockerUnavailableRoot = lockerUnavailableRoot;
    this.lockerUnavailableText = lockerUnavailableText;
    this.tryOtherLockersButton = tryOtherLockersButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragNoLockerAvailableBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout params derived from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragNoLockerAvailableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and adding afterwards keeps the returned root equal to the inflated
    // view, and the inflater's parent argument only supplies layout params. A true attachToParent
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.frag_no_locker_available, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragNoLockerAvailableBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one ends in an exception naming its ID.
    int id;
    missingId: {
      // The three images are checked in index order, so if image_1 and image_2 are both absent the
      // message names image_1.
      id = R.id.locker_create_booking_image_0;
      ImageView lockerCreateBookingImage0 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (lockerCreateBookingImage0 == null) {
        break missingId;
      }

      id = R.id.locker_create_booking_image_1;
      ImageView lockerCreateBookingImage1 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (lockerCreateBookingImage1 == null) {
        break missingId;
      }

      id = R.id.locker_create_booking_image_2;
      ImageView lockerCreateBookingImage2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (lockerCreateBookingImage2 == null) {
        break missingId;
      }

      // No lookup is needed because this field is the root itself, and lockerUnavailableRoot and
      // getRoot return the same ConstraintLayout. id is never set for it, so the error path can
      // never name it.
      ConstraintLayout lockerUnavailableRoot = (ConstraintLayout) rootView;

      id = R.id.locker_unavailable_text;
      TextView lockerUnavailableText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lockerUnavailableText == null) {
        break missingId;
      }

      id = R.id.try_other_lockers_button;
      Button tryOtherLockersButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (tryOtherLockersButton == null) {
        break missingId;
      }

      // rootView is cast both above and here, and either cast throws ClassCastException if the top
      // view is not a ConstraintLayout.
      return new FragNoLockerAvailableBinding((ConstraintLayout) rootView,
          lockerCreateBookingImage0, lockerCreateBookingImage1, lockerCreateBookingImage2,
          lockerUnavailableRoot, lockerUnavailableText, tryOtherLockersButton);
    }
    // getResourceName turns the numeric ID back into a readable package:id/name string for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
