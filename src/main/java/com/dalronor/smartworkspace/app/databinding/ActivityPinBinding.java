/*
 * Wraps the root LinearLayout of activity_pin with its PIN field, error text and title, found by
 * id once in bind. The inflate overloads inflate the layout, optionally add it to a parent, and
 * pass the root to bind, which returns the binding or throws naming the first view it could not
 * find.
 */
package com.dalronor.smartworkspace.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import at.kimba.smartspaces.R;

/**
 * Holds the views of activity_pin. Binding fails unless every view it names is present.
 */
public final class ActivityPinBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText pinInput;

  @NonNull
  public final TextView pinError;

  @NonNull
  public final TextView title;

  private ActivityPinBinding(@NonNull LinearLayout rootView, @NonNull EditText pinInput,
      @NonNull TextView pinError, @NonNull TextView title) {
    this.rootView = rootView;
    this.pinInput = pinInput;
    this.pinError = pinError;
    this.title = title;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the root is returned while the parent still supplies layout params;
    // it is added explicitly next when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPinBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves id naming the view that was missing, checked in
    // the order pinInput, pinError, title.
    missingId: {
      id = R.id.pinInput;
      EditText pinInput = ViewBindings.findChildViewById(rootView, id);
      if (pinInput == null) {
        break missingId;
      }

      id = R.id.pinError;
      TextView pinError = ViewBindings.findChildViewById(rootView, id);
      if (pinError == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise the cast throws ClassCastException.
      return new ActivityPinBinding((LinearLayout) rootView, pinInput, pinError, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
