/*
 * Gives typed access to the progress bar and error text of the activity_login_external layout,
 * whose root is a LinearLayout. inflate builds the layout and passes its root to bind, which finds
 * each required child by id and throws naming the first one not found.
 */
package com.dalronor.smartworkspace.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import at.kimba.smartspaces.R;

import com.dalronor.smartworkspace.app.widgets.BlockingProgressBar;

import androidx.viewbinding.ViewBindings;

public final class ActivityLoginExternalBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BlockingProgressBar block;

  @NonNull
  public final TextView loginError;

  private ActivityLoginExternalBinding(@NonNull LinearLayout rootView,
      @NonNull BlockingProgressBar block, @NonNull TextView loginError) {
    this.rootView = rootView;
    this.block = block;
    this.loginError = loginError;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginExternalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginExternalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the layout's own root rather than the parent,
    // which is the view bind needs.
    View root = inflater.inflate(R.layout.activity_login_external, parent, false);
    // The view is attached by hand. A null parent with attachToParent true therefore fails at
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginExternalBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each lookup sets id before searching, so breaking out leaves the id of the first missing
    // view for the message below.
    missingId: {
      id = R.id.block;
      BlockingProgressBar block = (BlockingProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (block == null) {
        break missingId;
      }

      id = R.id.loginError;
      TextView loginError = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loginError == null) {
        break missingId;
      }

      // If the given root is not a LinearLayout, this throws ClassCastException even though every
      // child was found.
      return new ActivityLoginExternalBinding((LinearLayout) rootView, block, loginError);
    }
    // getResourceName gives the full package:type/name form of the id, so the message points at
    // the exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
