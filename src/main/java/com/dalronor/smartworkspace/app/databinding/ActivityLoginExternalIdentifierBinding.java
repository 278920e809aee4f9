/*
 * Wraps the root LinearLayout of activity_login_external_identifier and four of its child views,
 * each looked up by id once in bind. Both inflate overloads inflate the layout, optionally add it
 * to a parent, and pass the root to bind, which either returns a binding holding every view or
 * throws naming the first id it could not find.
 */
package com.dalronor.smartworkspace.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import at.kimba.smartspaces.R;

import com.google.android.material.textfield.TextInputEditText;
import com.dalronor.smartworkspace.app.widgets.BlockingProgressBar;

/**
 * Holds the views of activity_login_external_identifier. Binding fails unless every view it names
 * is present.
 */
public final class ActivityLoginExternalIdentifierBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText externalIdentifierTextInputEditText;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final TextView loginError;

  @NonNull
  public final BlockingProgressBar progress;

  private ActivityLoginExternalIdentifierBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText externalIdentifierTextInputEditText, @NonNull Button loginButton,
      @NonNull TextView loginError, @NonNull BlockingProgressBar progress) {
    this.rootView = rootView;
    this.externalIdentifierTextInputEditText = externalIdentifierTextInputEditText;
    this.loginButton = loginButton;
    this.loginError = loginError;
    this.progress = progress;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginExternalIdentifierBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from one and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginExternalIdentifierBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false even when attaching is asked for, so the parent still
    // supplies layout params and the root itself is returned; attaching here would make inflate
    // return the parent instead.
    View root = inflater.inflate(R.layout.activity_login_external_identifier, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent; with null this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginExternalIdentifierBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id at the missing view: with
    // loginButton absent, id is R.id.loginButton and the exception names it. The order of the
    // lookups decides which missing view is reported first.
    missingId: {
      id = R.id.externalIdentifierTextInputEditText;
      TextInputEditText externalIdentifierTextInputEditText =
          ViewBindings.findChildViewById(rootView, id);
      if (externalIdentifierTextInputEditText == null) {
        break missingId;
      }

      id = R.id.loginButton;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.loginError;
      TextView loginError = ViewBindings.findChildViewById(rootView, id);
      if (loginError == null) {
        break missingId;
      }

      id = R.id.progress;
      BlockingProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ActivityLoginExternalIdentifierBinding((LinearLayout) rootView,
          externalIdentifierTextInputEditText, loginButton, loginError, progress);
    }
    // getResourceName gives the full name of the form package:id/name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
