/*
 * Binds an already-inflated FrameLayout root to its loginError text child. With no inflate or
 * getRoot method, callers inflate the layout elsewhere, pass its root to bind, and read the root
 * through containerContent.
 */
package com.dalronor.locker.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalronor.locker.R;

import androidx.viewbinding.ViewBindings;

public final class FragLockerContainerBinding {
  private final FrameLayout rootView;

  public final FrameLayout containerContent;

  public final TextView loginError;

  private FragLockerContainerBinding(FrameLayout rootView,
      FrameLayout containerContent, TextView loginError) {
    this.rootView = rootView;
    this.containerContent = containerContent;
    this.loginError = loginError;
  }

  public static FragLockerContainerBinding bind(View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      // containerContent is the root itself, so it and rootView hold the same FrameLayout. A root
      // of another type throws ClassCastException here, before loginError is looked up.
      FrameLayout containerContent = (FrameLayout) rootView;

      id = R.id.loginError;
      TextView loginError = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loginError == null) {
        break missingId;
      }

      return new FragLockerContainerBinding((FrameLayout) rootView, containerContent, loginError);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
