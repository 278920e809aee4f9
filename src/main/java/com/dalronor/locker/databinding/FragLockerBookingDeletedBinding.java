/*
 * Wraps the frag_locker_booking_deleted view tree in an object with final fields for the root and
 * seven required children, which bind finds by ID. The inflate overloads inflate the layout and
 * pass its root to bind, and bind throws a NullPointerException naming the first missing child.
 * The class has no getRoot method, but its public root field holds the same ConstraintLayout as
 * the private rootView, so callers reach the root through that field.
 */
package com.dalronor.locker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.dalronor.locker.R;

import androidx.viewbinding.ViewBindings;

public final class FragLockerBookingDeletedBinding {
  private final ConstraintLayout rootView;

  public final TextView bookAgain;

  public final Guideline guidelineHorizontal;

  public final Guideline leftGuideline;

  public final ImageView lockerBadge;

  public final Guideline rightGuideline;

  public final ConstraintLayout root;

  public final TextView text1;

  public final TextView text2;

  private FragLockerBookingDeletedBinding(ConstraintLayout rootView,
      TextView bookAgain, Guideline guidelineHorizontal,
      Guideline leftGuideline, ImageView lockerBadge,
      Guideline rightGuideline, ConstraintLayout root, TextView text1,
      TextView text2) {
    this.rootView = rootView;
    this.bookAgain = bookAgain;
    this.guidelineHorizontal = guidelineHorizontal;
    this.leftGuideline = leftGuideline;
    this.lockerBadge = lockerBadge;
    this.rightGuideline = rightGuideline;
    this.root = root;
    this.text1 = text1;
    this.text2 = text2;
  }

  public static FragLockerBookingDeletedBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragLockerBookingDeletedBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent only supplies layout params and the call returns
    // the layout's root. Passing attachToParent true with a null parent throws
    // NullPointerException in addView.
    View root = inflater.inflate(R.layout.frag_locker_booking_deleted, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragLockerBookingDeletedBinding bind(View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.bookAgain;
      TextView bookAgain = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bookAgain == null) {
        break missingId;
      }

      id = R.id.guidelineHorizontal;
      Guideline guidelineHorizontal = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guidelineHorizontal == null) {
        break missingId;
      }

      // The left_guideline ID is stored in the leftGuideline field, and right_guideline below is
      // stored in rightGuideline.
      id = R.id.left_guideline;
      Guideline leftGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (leftGuideline == null) {
        break missingId;
      }

      id = R.id.lockerBadge;
      ImageView lockerBadge = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (lockerBadge == null) {
        break missingId;
      }

      id = R.id.right_guideline;
      Guideline rightGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (rightGuideline == null) {
        break missingId;
      }

      // The root fills the root field itself, so it needs no lookup. This cast runs before the
      // text1 and text2 lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException before those lookups happen.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.text1;
      TextView text1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView text2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      return new FragLockerBookingDeletedBinding((ConstraintLayout) rootView, bookAgain,
          guidelineHorizontal, leftGuideline, lockerBadge, rightGuideline, root, text1, text2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
