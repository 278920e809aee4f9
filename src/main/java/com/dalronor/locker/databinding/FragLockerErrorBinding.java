/*
 * Wraps the frag_locker_error view tree in final fields for its button, image, text and root.
 * Callers get a binding from an inflate overload or by passing an inflated root to bind, which
 * looks up the three children by ID and throws a NullPointerException naming the first missing
 * one. lockerErrorRoot and getRoot return the same ConstraintLayout.
 */
package com.dalronor.locker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalronor.locker.R;

import androidx.viewbinding.ViewBindings;

public final class FragLockerErrorBinding {
  private final ConstraintLayout rootView;

  public final Button lockerErrorButton;

  public final ImageView lockerErrorImage;

  public final ConstraintLayout lockerErrorRoot;

  public final TextView lockerErrorText;

  private FragLockerErrorBinding(ConstraintLayout rootView,
      Button lockerErrorButton, ImageView lockerErrorImage,
      ConstraintLayout lockerErrorRoot, TextView lockerErrorText) {
    this.rootView = rootView;
    this.lockerErrorButton = lockerErrorButton;
    this.lockerErrorImage = lockerErrorImage;
    this.lockerErrorRoot = lockerErrorRoot;
    this.lockerErrorText = lockerErrorText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragLockerErrorBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragLockerErrorBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with false and then calling addView keeps the layout's root as the value that gets
    // bound, with the parent's layout params applied. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.frag_locker_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragLockerErrorBinding bind(View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.locker_error_button;
      Button lockerErrorButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (lockerErrorButton == null) {
        break missingId;
      }

      id = R.id.locker_error_image;
      ImageView lockerErrorImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (lockerErrorImage == null) {
        break missingId;
      }

      // The root fills lockerErrorRoot directly, so it needs no lookup. This cast runs before the
      // text lookup, so a root of another type throws ClassCastException before locker_error_text
      // is checked.
      ConstraintLayout lockerErrorRoot = (ConstraintLayout) rootView;

      id = R.id.locker_error_text;
      TextView lockerErrorText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lockerErrorText == null) {
        break missingId;
      }

      return new FragLockerErrorBinding((ConstraintLayout) rootView, lockerErrorButton,
          lockerErrorImage, lockerErrorRoot, lockerErrorText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
