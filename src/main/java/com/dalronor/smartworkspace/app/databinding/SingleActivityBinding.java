/*
 * Gives the main activity layout's views typed fields: a bottom navigation bar, a blocking
 * progress bar, a FrameLayout container and three ImageViews. inflate builds
 * R.layout.single_activity and passes the tree to bind. bind resolves the six children in
 * declaration order and returns an immutable holder. If any child is missing, it throws
 * NullPointerException carrying the resource name of the first missing id. getRoot exposes the
 * ConstraintLayout root that bind received.
 */
package com.dalronor.smartworkspace.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import at.kimba.smartspaces.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dalronor.smartworkspace.app.widgets.BlockingProgressBar;

import androidx.viewbinding.ViewBindings;

public final class SingleActivityBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bottomTabs;

  @NonNull
  public final BlockingProgressBar loading;

  @NonNull
  public final FrameLayout navHostContainer;

  @NonNull
  public final ImageView qrcode;

  @NonNull
  public final ImageView searchDoors;

  @NonNull
  public final ImageView settings;

  /**
   * The constructor is private, so an instance only exists once bind has confirmed that all six
   * children are present.
   */
  private SingleActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bottomTabs, @NonNull BlockingProgressBar loading,
      @NonNull FrameLayout navHostContainer, @NonNull ImageView qrcode,
      @NonNull ImageView searchDoors, @NonNull ImageView settings) {
    this.rootView = rootView;
    this.bottomTabs = bottomTabs;
    this.loading = loading;
    this.navHostContainer = navHostContainer;
    this.qrcode = qrcode;
    this.searchDoors = searchDoors;
    this.settings = settings;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the exact view passed to bind, typed as ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static SingleActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the view gets no container layout params and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. The parent only shapes layout params, so the returned view is
    // the layout root that bind expects.
    View root = inflater.inflate(R.layout.single_activity, parent, false);
    // This flag needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleActivityBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups stop at the first failure, so only one id is ever reported. For example, with both
    // qrcode and settings missing, the message names qrcode.
    missingId: {
      id = R.id.bottomTabs;
      BottomNavigationView bottomTabs = ViewBindings.findChildViewById(rootView, id);
      if (bottomTabs == null) {
        break missingId;
      }

      id = R.id.loading;
      BlockingProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.navHostContainer;
      FrameLayout navHostContainer = ViewBindings.findChildViewById(rootView, id);
      if (navHostContainer == null) {
        break missingId;
      }

      id = R.id.qrcode;
      ImageView qrcode = ViewBindings.findChildViewById(rootView, id);
      if (qrcode == null) {
        break missingId;
      }

      id = R.id.searchDoors;
      ImageView searchDoors = ViewBindings.findChildViewById(rootView, id);
      if (searchDoors == null) {
        break missingId;
      }

      id = R.id.settings;
      ImageView settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      // The root is cast only after all six lookups succeed. A root other than ConstraintLayout
      // throws ClassCastException here.
      return new SingleActivityBinding((ConstraintLayout) rootView, bottomTabs, loading,
          navHostContainer, qrcode, searchDoors, settings);
    }
    // The id still holds the failed lookup's value, because each step sets it before searching.
    // getResourceName then renders it as a full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
