/*
 * Wraps the frag_locker_create_booking view tree. The inflate overloads inflate the layout and
 * hand its root to bind, which finds three image views and one label by ID and stores them with
 * the root in final fields. bind stops at the first missing child and throws a
 * NullPointerException naming it, so a returned binding holds no null views.
 */
package com.dalronor.locker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalronor.locker.R;

import androidx.viewbinding.ViewBindings;

public final class FragLockerCreateBookingBinding {
  private final ConstraintLayout rootView;

  public final ImageView lockerCreateBookingImage0;

  public final ImageView lockerCreateBookingImage1;

  public final ImageView lockerCreateBookingImage2;

  public final TextView lockerLabel;

  private FragLockerCreateBookingBinding(ConstraintLayout rootView,
      ImageView lockerCreateBookingImage0, ImageView lockerCreateBookingImage1,
      ImageView lockerCreateBookingImage2, TextView lockerLabel) {
    this.rootView = rootView;
    this.lockerCreateBookingImage0 = lockerCreateBookingImage0;
    this.lockerCreateBookingImage1 = lockerCreateBookingImage1;
    this.lockerCreateBookingImage2 = lockerCreateBookingImage2;
    this.lockerLabel = lockerLabel;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragLockerCreateBookingBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragLockerCreateBookingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false and calling addView afterwards lets a parent supply layout params while the
    // call still returns the layout's root. A null parent with attachToParent true throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.frag_locker_create_booking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragLockerCreateBookingBinding bind(View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      // The looked-up IDs carry _0, _1 and _2 suffixes while the fields drop the underscore; for
      // example, lockerCreateBookingImage_1 is stored in lockerCreateBookingImage1. The similar
      // snake_case locker_create_booking_image IDs are not looked up here.
      id = R.id.lockerCreateBookingImage_0;
      ImageView lockerCreateBookingImage0 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (lockerCreateBookingImage0 == null) {
        break missingId;
      }

      id = R.id.lockerCreateBookingImage_1;
      ImageView lockerCreateBookingImage1 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (lockerCreateBookingImage1 == null) {
        break missingId;
      }

      id = R.id.lockerCreateBookingImage_2;
      ImageView lockerCreateBookingImage2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (lockerCreateBookingImage2 == null) {
        break missingId;
      }

      id = R.id.lockerLabel;
      TextView lockerLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lockerLabel == null) {
        break missingId;
      }

      // The root is cast only after all four lookups succeed, so a root that is not a
      // ConstraintLayout throws ClassCastException rather than the missing-view exception.
      return new FragLockerCreateBookingBinding((ConstraintLayout) rootView,
          lockerCreateBookingImage0, lockerCreateBookingImage1, lockerCreateBookingImage2,
          lockerLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
