/*
 * Binds an already inflated view, such as the locker_available child that
 * FragLockerSelectionBinding resolves, to typed fields for its button, image and two text views.
 * Only bind is offered, so instances come from existing views. bind either returns an object with
 * all four children filled or throws.
 */
package com.dalronor.locker.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalronor.locker.R;

import androidx.viewbinding.ViewBindings;

public final class FragLockerSelectionAvailableBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button giveMeALocker;

  @NonNull
  public final ImageView locker;

  @NonNull
  public final TextView notTheRightLocker;

  @NonNull
  public final TextView unitName;

  private FragLockerSelectionAvailableBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button giveMeALocker, @NonNull ImageView locker,
      @NonNull TextView notTheRightLocker, @NonNull TextView unitName) {
    this.rootView = rootView;
    this.giveMeALocker = giveMeALocker;
    this.locker = locker;
    this.notTheRightLocker = notTheRightLocker;
    this.unitName = unitName;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragLockerSelectionAvailableBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one ends in an exception naming its ID.
    int id;
    missingId: {
      // Lookup order decides which ID the exception names when several children are missing:
      // giveMeALocker is checked first and unitName last.
      id = R.id.giveMeALocker;
      Button giveMeALocker = (Button) ViewBindings.findChildViewById(rootView, id);
      if (giveMeALocker == null) {
        break missingId;
      }

      id = R.id.locker;
      ImageView locker = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (locker == null) {
        break missingId;
      }

      id = R.id.notTheRightLocker;
      TextView notTheRightLocker = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (notTheRightLocker == null) {
        break missingId;
      }

      id = R.id.unitName;
      TextView unitName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (unitName == null) {
        break missingId;
      }

      // The casts on each found view and on the root throw ClassCastException if the layout
      // declares a different widget type under that ID.
      return new FragLockerSelectionAvailableBinding((ConstraintLayout) rootView, giveMeALocker,
          locker, notTheRightLocker, unitName);
    }
    // id still holds the last ID tried, so a missing notTheRightLocker yields a message ending in
    // id/notTheRightLocker.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
