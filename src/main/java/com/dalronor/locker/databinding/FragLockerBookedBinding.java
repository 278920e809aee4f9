/*
 * Wraps the frag_locker_booked view tree in an object whose final fields point at the root and at
 * eight required children. Callers either use an inflate overload, which inflates the layout and
 * hands its root to bind, or call bind on a root they inflated themselves. bind looks the children
 * up in a fixed order and throws a NullPointerException naming the first one missing, so a
 * returned binding never holds a null view.
 */
package com.dalronor.locker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.dalronor.locker.R;

import androidx.viewbinding.ViewBindings;

public final class FragLockerBookedBinding {
  private final ConstraintLayout rootView;

  public final Guideline guideCenterHorizontal;

  public final Guideline guideCenterVertical;

  public final ImageView locker;

  public final ImageView lockerBadge;

  public final TextView lockerName;

  public final Button openAndEndButton;

  public final Button openAndKeepButton;

  public final TextView unitName;

  private FragLockerBookedBinding(ConstraintLayout rootView,
      Guideline guideCenterHorizontal, Guideline guideCenterVertical,
      ImageView locker, ImageView lockerBadge, TextView lockerName,
      Button openAndEndButton, Button openAndKeepButton,
      TextView unitName) {
    this.rootView = rootView;
    this.guideCenterHorizontal = guideCenterHorizontal;
    this.guideCenterVertical = guideCenterVertical;
    this.locker = locker;
    this.lockerBadge = lockerBadge;
    this.lockerName = lockerName;
    this.openAndEndButton = openAndEndButton;
    this.openAndKeepButton = openAndKeepButton;
    this.unitName = unitName;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragLockerBookedBinding inflate(LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent and is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  public static FragLockerBookedBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with false and calling addView afterwards lets the parent supply layout params
    // while the returned value stays the layout's own root. If attachToParent is true, parent must
    // be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.frag_locker_booked, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragLockerBookedBinding bind(View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    // A null lookup breaks out of this block, skipping the constructor and falling through to the
    // throw. Only the first missing view in this order is reported.
    missingId: {
      id = R.id.guideCenterHorizontal;
      Guideline guideCenterHorizontal = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideCenterHorizontal == null) {
        break missingId;
      }

      id = R.id.guideCenterVertical;
      Guideline guideCenterVertical = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideCenterVertical == null) {
        break missingId;
      }

      id = R.id.locker;
      ImageView locker = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (locker == null) {
        break missingId;
      }

      id = R.id.lockerBadge;
      ImageView lockerBadge = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (lockerBadge == null) {
        break missingId;
      }

      id = R.id.lockerName;
      TextView lockerName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lockerName == null) {
        break missingId;
      }

      id = R.id.openAndEndButton;
      Button openAndEndButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (openAndEndButton == null) {
        break missingId;
      }

      id = R.id.openAndKeepButton;
      Button openAndKeepButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (openAndKeepButton == null) {
        break missingId;
      }

      id = R.id.unitName;
      TextView unitName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (unitName == null) {
        break missingId;
      }

      // The cast expects the layout's root to be a ConstraintLayout. Any other root makes bind
      // throw ClassCastException here, after every child was found.
      return new FragLockerBookedBinding((ConstraintLayout) rootView, guideCenterHorizontal,
          guideCenterVertical, locker, lockerBadge, lockerName, openAndEndButton, openAndKeepButton,
          unitName);
    }
    // getResourceName turns the numeric ID into its package:type/name form, so a missing
    // lockerName is reported by name instead of as a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
