/*
 * Wraps the frag_locker_delete_booking view tree, exposing its ConstraintLayout root through
 * getRoot along with two required image views. The inflate overloads inflate the layout and pass
 * its root to bind, which throws a NullPointerException naming the first image that is missing.
 */
package com.dalronor.locker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalronor.locker.R;

import androidx.viewbinding.ViewBindings;

public final class FragLockerDeleteBookingBinding {
  private final ConstraintLayout rootView;

  public final ImageView lockerImageBack;

  public final ImageView lockerImageFront;

  private FragLockerDeleteBookingBinding(ConstraintLayout rootView,
      ImageView lockerImageBack, ImageView lockerImageFront) {
    this.rootView = rootView;
    this.lockerImageBack = lockerImageBack;
    this.lockerImageFront = lockerImageFront;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragLockerDeleteBookingBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragLockerDeleteBookingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frag_locker_delete_booking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragLockerDeleteBookingBinding bind(View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      // Lookups run back before front, so if both images are absent the error names
      // locker_image_back.
      id = R.id.locker_image_back;
      ImageView lockerImageBack = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (lockerImageBack == null) {
        break missingId;
      }

      id = R.id.locker_image_front;
      ImageView lockerImageFront = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (lockerImageFront == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs only after both images are found, so a root of another type
      // fails here with ClassCastException.
      return new FragLockerDeleteBookingBinding((ConstraintLayout) rootView, lockerImageBack,
          lockerImageFront);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
