/*
 * Wraps the frag_locker_opening layout so callers reach its root ConstraintLayout, two ImageViews
 * and one TextView through typed fields instead of repeated lookups. Both inflate methods lead
 * into bind, which resolves every child once and passes them to the private constructor, so a
 * built instance holds all three views. A layout lacking any of them fails in bind with a
 * NullPointerException rather than producing a partly filled object.
 */
package com.dalronor.locker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalronor.locker.R;

import androidx.viewbinding.ViewBindings;

public final class FragLockerOpeningBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView lockerImageBack;

  @NonNull
  public final ImageView lockerImageFront;

  @NonNull
  public final TextView text;

  private FragLockerOpeningBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView lockerImageBack, @NonNull ImageView lockerImageFront,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.lockerImageBack = lockerImageBack;
    this.lockerImageFront = lockerImageFront;
    this.text = text;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragLockerOpeningBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent leaves the root unattached and without layout params derived from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragLockerOpeningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build fitting layout params. Attaching is done
    // separately so the returned root is the inflated view, not the parent, and attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.frag_locker_opening, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragLockerOpeningBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one ends in an exception naming its ID.
    int id;
    missingId: {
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

      id = R.id.text;
      TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top view is not a
      // ConstraintLayout.
      return new FragLockerOpeningBinding((ConstraintLayout) rootView, lockerImageBack,
          lockerImageFront, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
